/*
 * Performs one JSON request through Spring's RestTemplate for a TaskParam and returns the
 * deserialized body, or null on any failure. The URL is used as-is when it begins with http and is
 * otherwise appended to Globals.server, after which query parameters from the param map are added.
 * Basic authentication is attached when the param asks for it and credentials are stored. A
 * request that needs authorization but has no credentials is not sent at all.
 */
package com.brivavia.cnwvendor.server;

import android.net.Uri;
import android.util.Log;

import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.TaskParam;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class CNWServerImpl {
	  
	  public static Object getResponse(TaskParam taskParam){
		  
		  String url = "";

          if (taskParam.url.startsWith("http")) {
              url = taskParam.url;
          } else {
              url = Globals.server + taskParam.url;
          }

          // Adding query parameters
          Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
          url = uriBuilder.build().toString();
          // Each entry becomes key=value joined by &, in the map's iteration order; for example
          // params {a=1, b=2} give url?a=1&b=2.
          if (taskParam.params != null && taskParam.params.size() > 0) {
              url += "?";
              Set<Map.Entry<String, String>> entrySet = taskParam.params.entrySet();
              boolean first = true;
              for (Map.Entry<String, String> entry : entrySet) {
                  url += (first ? "" : "&") + entry.getKey() + "=" + entry.getValue();
                  first = false;

              }
          }

          Log.d(Globals.NETWORK_TAG, url);

          HttpHeaders requestHeaders = new HttpHeaders();
          requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

          boolean makeRequest = true;
          // Both the user name and password must be set; otherwise a request that needs
          // authorization is refused below and the method returns null.
          if (taskParam.authorizationNeeded && Globals.userName != null && Globals.password != null) {
              HttpAuthentication authHeader = new HttpBasicAuthentication(Globals.userName, Globals.password);

              requestHeaders.setAuthorization(authHeader);
          } else if (taskParam.authorizationNeeded) {
              makeRequest = false;
          }

          if (makeRequest) {
              RestTemplate restTemplate = new RestTemplate();
              // The Jackson converter lets the JSON body be mapped onto taskParam.cl, the type the
              // caller expects back.
              restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

              try {
                  Log.i(Globals.NETWORK_TAG, url);
                  // Only HTTP_METHOD_POST maps to POST; every other value sends a GET.
                  ResponseEntity<?> response = restTemplate.exchange(url, taskParam.httpMethodType == TaskParam.HTTP_METHOD_POST ? HttpMethod.POST : HttpMethod.GET, (taskParam.postEntity != null ? new HttpEntity<Object>(taskParam.postEntity, requestHeaders) : new HttpEntity<Object>(requestHeaders)), taskParam.cl);
                  return response.getBody();
                  
              } catch (HttpClientErrorException e) {
                  // Client errors, network failures and any other exception are only logged, so
                  // every failure reaches the final null return.
                  Log.e(Globals.NETWORK_TAG, "HttpClientErrorException " + e.getMessage());
              } catch (ResourceAccessException e) {
                  Log.e(Globals.NETWORK_TAG, "ResourceAccessException " + e.getMessage());
              } catch (Exception e) {
                  Log.e(Globals.NETWORK_TAG, "Exception " + e.getMessage() + " ", e);

              }
          } else {
              Log.e(Globals.GENERAL_TAG, "Forbidden request " + taskParam.url);
          }

          return null;
	  }
}
