/*
 * Runs a TaskParam request through CNWServerImpl off the main thread and hands the result to a
 * CNWActivity callback. onPreExecute places a centered spinner in the given layout, doInBackground
 * makes the call, and onPostExecute delivers the result and removes the spinner. A null response
 * on a single request becomes a failure ServerResponse, so callers get a message instead of null.
 */
package com.brivavia.cnwvendor.tasks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivavia.cnwvendor.CNWActivity;
import com.brivavia.cnwvendor.entities.PostEntity;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.server.CNWServerImpl;

import java.util.ArrayList;
import java.util.List;

public class CNWIsraelTask extends AsyncTask<TaskParam, Integer, Object> { 
	private CNWActivity activity;
	private ViewGroup layout;
	private ProgressBar progress;
	private Context context;
  
	public CNWIsraelTask(CNWActivity activity, Context context){
		this.activity = activity;
		this.context = context;
	} 
	
	public CNWIsraelTask(CNWActivity activity, Context context, ViewGroup layout){
		this.activity = activity;
		this.layout = layout;
		this.context = context;
	}
	  
	@Override
	protected Object doInBackground(TaskParam... param) {
    	Object resp = null;
	    if(param != null && param.length > 0){
	    	TaskParam tp = param[0];
	    	// For a list of entities, each one is sent as its own request with the same TaskParam.
	    	// The responses are discarded and the task yields null, and afterwards tp.postEntity
	    	// holds the last entity rather than the list.
	    	if(tp.postEntity != null && tp.mutipleEntities){
	    	    @SuppressWarnings("unchecked")
				List<PostEntity> entities = (List<PostEntity>) tp.postEntity;
	    	    if(entities != null && entities.size() > 0){
	    	    	 
	    	    	// The loop walks this copy while tp.postEntity is overwritten for each
	    	    	// element.
	    	    	List<PostEntity> independentEntities = new ArrayList<PostEntity>();
	    	    	for(PostEntity pe : entities){
	    	    		independentEntities.add(pe);
	    	    	}
	    	    	
	    	    	for(PostEntity pe : independentEntities){
	    	    		tp.postEntity = pe;
	    	    		CNWServerImpl.getResponse(tp);
	    	    	}
	    	    	return resp;
	    	    }
	    	    	
	    	}else{
	    		resp = CNWServerImpl.getResponse(tp);
	    		if (resp == null) {
	                resp = new ServerResponse(ServerResponse.TYPE_FAILURE, "Timeout.");
	            }
	        }
    	   
	    }
    	
		return resp;
	}
	  
	@Override
	protected void onPostExecute(Object result) {
	    super.onPostExecute(result);
	    if(activity != null){
	      activity.onAfterExecute(result);
	      // The spinner is removed only when a callback is set, and only after the callback has
	      // run.
	      if(layout != null){
	        layout.removeView(progress);
	      }
	    }
	}

	// Shows a centered progress bar inside the layout
	@Override
	protected void onPreExecute()
	{
	  super.onPreExecute();
	  if(context != null && layout != null){
		  // The two-argument constructor leaves layout null, so no spinner is shown for tasks
		  // built with it.
		  progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
		  progress.getIndeterminateDrawable().setColorFilter( -15400705, PorterDuff.Mode.MULTIPLY);
		  RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  relParam.setMargins(0, 40, 0, 0);
		  relParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		  progress.setLayoutParams(relParam);
		  layout.addView(progress);  
	  }
	}
	
}
