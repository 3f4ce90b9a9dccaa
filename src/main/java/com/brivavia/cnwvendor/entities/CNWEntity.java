package com.brivavia.cnwvendor.entities;

public interface CNWEntity {

}
