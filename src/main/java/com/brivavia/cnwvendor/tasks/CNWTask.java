/*
 * Fetches data for a screen in the background and hands a list of entities to the owning activity
 * or fragment through CNWActivity.onAfterExecute(list, screen). When the TaskParam has a
 * webServiceURL, doInBackground sends an HTTP GET with fixed timeouts, parses the XML reply and
 * builds Users or Shipments according to tp.screen. Without that URL it goes through CNWServerImpl
 * and only logs the result. onPreExecute and onPostExecute add and remove a centered spinner in
 * the given layout. The taskParam field, set during the background call, supplies the screen code
 * for the callback.
 */
package com.brivavia.cnwvendor.tasks;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.Shipment;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.entities.User;
import com.brivavia.cnwvendor.server.CNWServerImpl;
import com.brivavia.cnwvendor.utils.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CNWTask extends AsyncTask<TaskParam, Integer, ArrayList<CNWEntity> > {
    /**
     * Set only when the webServiceURL branch runs; while it stays null, the callback receives
     * screen -1.
     */
    TaskParam taskParam;
    Fragment fragment;
    Activity activity;
    ViewGroup layout;
    ProgressBar progress;
    
    /**
     * Each constructor sets only one of activity and fragment. Whichever is set must implement
     * CNWActivity, because onPostExecute casts it.
     */
    public CNWTask(Activity activity,  ViewGroup layout){
    	this.activity = activity;
        this.layout = layout;
    }
    
    public CNWTask(Fragment fragment,  ViewGroup layout){
    	this.fragment = fragment;
        this.layout = layout;
    }
    
	@Override
	protected ArrayList<CNWEntity>  doInBackground(TaskParam... param) {

    	// With no TaskParam the task does nothing and reports null.
    	if(param != null && param.length > 0){
	    	TaskParam tp = param[0];
	    	// A non-null webServiceURL selects the XML path, and tp is stored in taskParam here so
	    	// that onPostExecute can report its screen.
	    	if(tp.webServiceURL != null){
	    		taskParam = tp;
	    		
		        // Set the HTTP response object to null
		        HttpResponse httpResponse = null;

		        HttpParams httpParameters;
		        try {
		        	
		        	Log.d(Globals.GENERAL_TAG, "going to " + tp.webServiceURL);
		        	httpParameters = new BasicHttpParams();
		        	// The connection attempt may take up to 13 seconds, and each read may wait up
		        	// to 15 seconds for data before timing out.
		        	int timeoutConnection = 13000;
		        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        	int timeoutSocket = 15000;
		        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        	// Create a GET request to the REST Web service
		   		    HttpGet httpGet = new HttpGet(tp.webServiceURL);
		   		    httpGet.setParams(httpParameters);
		   		   
		   		    // The GET carries a form content type header even though it sends no body.
		   		    httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");

		   		 // Execute the GET call and obtain the response
		        	
		            httpResponse = new DefaultHttpClient().execute(httpGet);
		            
		            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		            // Do not expand entity references from the server response
		            docBuilderFactory.setExpandEntityReferences(false);
		            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		            
		            Document doc = null;
		            try{
		            	// A parse failure is printed and leaves doc null, so the method falls
		            	// through to return null.
		            	doc = docBuilder.parse(httpResponse.getEntity().getContent());
		            	
		            }catch(Exception e){
		              e.printStackTrace();
		            }
		            
		            if(doc != null){
		            	// normalize merges adjacent text nodes in the tree before any values are
		            	// read from it.
		            	doc.getDocumentElement().normalize();
		            	NodeList nodes = null;
		            	ArrayList<CNWEntity> list;
		            	Node node;
		            	
		            	// The login and splash screens build a User from the whole document, the
		            	// shipments, active and watch screens build a list of Shipments from their own
		            	// item tag, the shipment screen builds one Shipment from the document, and the
		            	// tracking screen reads a GUID.
		            	if(tp.screen == TaskParam.LOGIN_SCREEN || tp.screen == TaskParam.SPLASH_SCREEN){
		            	  list = new ArrayList<CNWEntity>();
		            	  list.add(new User(doc));
		            	  return list; 
		            	}else if(tp.screen == TaskParam.SHIPMENTS_SCREEN){
		            	  nodes = XMLUtils.getNodeList(doc, "RecentDeliveryItem");
		            	  
		            	  // An empty or missing item list returns nothing here and ends in null
		            	  // rather than an empty list, so callers see the same result as for a
		            	  // failure.
		            	  if(nodes != null && nodes.getLength() > 0){
		            		 list = new ArrayList<CNWEntity>();
		            		 // Each matching node becomes one Shipment, in document order.
		            		 for( int i = 0 ; i < nodes.getLength(); i++){
		            			 node = nodes.item(i);
		            			 list.add(new Shipment(node));
		            		 }
		            		 return list;
		            	  }
		            	  
		            	}else if(tp.screen == TaskParam.ACTIVE_SCREEN){
		              	  nodes = XMLUtils.getNodeList(doc, "ActiveOrderItem");
		              	  
		              	  if(nodes != null && nodes.getLength() > 0){
		              		 list = new ArrayList<CNWEntity>();
		              		 for( int i = 0 ; i < nodes.getLength(); i++){
		              			 node = nodes.item(i);
		              			 list.add(new Shipment(node));
		              		 }
		              		 return list;
		              	  }
		            	}else if(tp.screen == TaskParam.WATCH_SCREEN){
		            	  nodes = XMLUtils.getNodeList(doc, "WatchListItem");
		            	  
		            	  if(nodes != null && nodes.getLength() > 0){
		            		 list = new ArrayList<CNWEntity>();
		            		 for( int i = 0 ; i < nodes.getLength(); i++){
		            			 node = nodes.item(i);
		            			 list.add(new Shipment(node));
		            		 }
		            		 return list;
		            	  }
		                	
		                }else if(tp.screen == TaskParam.SHIPMENT_SCREEN){
		                	list = new ArrayList<CNWEntity>();
		                	list.add(new Shipment(doc));
		            	    return list;
		                }else if(tp.screen == TaskParam.TRACKING_SCREEN){
		                	// The list is created before the lookup but is only returned when a
		                	// GUID was found.
		                	list = new ArrayList<CNWEntity>();
		                	String shipmentGUID;
		                	// The tracking screen expects the reply's string element to hold the new
		                	// shipment GUID.
		                	shipmentGUID = XMLUtils.getValue(doc, "string");
		                	// A missing string element yields null, which TrackFragment's list
		                	// callback answers with the no-results toast.
		                	if(shipmentGUID != null){
		                		Shipment sh = new Shipment();
		                		sh.shipmentGUID = shipmentGUID;
		                	    list.add(sh);
		                	    
		                		return list;
		                	}else{
		                	  return null;
		                	}
		                }
		            	
		            	
		            }
		        
		        } catch (ClientProtocolException e) {
		        	Log.e(Globals.GENERAL_TAG, "ClientProtocolException" + e.getMessage());
		        	
		        } catch (IllegalStateException e) {
		        	Log.e(Globals.GENERAL_TAG, "IllegalStateException " + e.getMessage());
		        	
		        } catch (IOException e) {
		        	e.printStackTrace();
		        	Log.e(Globals.GENERAL_TAG, "IOException " + e.getMessage());
		        } catch (ParserConfigurationException e) {
		        	Log.e(Globals.GENERAL_TAG, "ParserConfigurationException " + e.getMessage());
				}
		        	
	    	}else{
	    		// Without a webServiceURL the request goes through CNWServerImpl; the reply is
	    		// cast to Shipment and only logged, and the task still returns null.
	    		Shipment sh = (Shipment)CNWServerImpl.getResponse(tp);
	    		if(sh != null){
	    			Log.d(Globals.GENERAL_TAG, sh.shipmentGUID + "," + sh.contents);
	    		}
	    		
	    	}
        }
    	
    	return null;
	}

	
    @Override
    protected void onPostExecute(ArrayList<CNWEntity>  result) {
        super.onPostExecute(result);
        // progress stays null when no layout was given, so both checks are needed.
        if(layout != null && progress != null){
        	layout.removeView(progress);
        }
        // An activity takes precedence over a fragment. The screen code is -1 when no TaskParam
        // was passed or the CNWServerImpl branch ran, since taskParam is then never set.
        if(activity != null){
        	CNWActivity ca = (CNWActivity)activity;
        	ca.onAfterExecute(result, taskParam != null ? taskParam.screen : -1);
        }else if(fragment != null){
        	CNWActivity ca = (CNWActivity)fragment;
        	ca.onAfterExecute(result, taskParam != null ? taskParam.screen : -1);
        }
       
    
    }
    
    // Shows a centered progress bar inside the layout
  	@Override
  	protected void onPreExecute()
  	{
  	  super.onPreExecute();
  	  if(layout != null){
  		// The progress bar needs a Context: the fragment's activity is used when the task was
  		// built for a fragment, and the activity otherwise.
  		progress = new ProgressBar((activity == null && fragment != null) ? fragment.getActivity() : activity, null, android.R.attr.progressBarStyleLargeInverse);
  		progress.getIndeterminateDrawable().setColorFilter( -15400705, PorterDuff.Mode.MULTIPLY);
  		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  		relParam.setMargins(0, 40, 0, 0);
  		relParam.addRule(RelativeLayout.CENTER_IN_PARENT);
  		progress.setLayoutParams(relParam);
  		layout.addView(progress);  
  	  }
  	}
	
	
	
}
