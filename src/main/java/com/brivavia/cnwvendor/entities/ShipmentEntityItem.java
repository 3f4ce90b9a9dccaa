package com.brivavia.cnwvendor.entities;

public interface ShipmentEntityItem {

}
