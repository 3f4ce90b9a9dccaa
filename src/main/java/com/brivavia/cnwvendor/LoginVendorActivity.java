/*
 * Collects a driver name, username and password, posts the credentials to /login, and moves to the
 * tabbed vendor screen once the server returns a user GUID. The form is wired in init(), which
 * runs on every resume; in debug mode it skips the form and forwards at once. Both onAfterExecute
 * forms report problems through setError, which needs errorView, and only the non-debug branch of
 * init() assigns it. The Object form saves userGUID and driverName to preferences, which the
 * splash screen reads on the next launch to skip this screen.
 */
package com.brivavia.cnwvendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavia.cnwvendor.entities.CNWEntity;
import com.brivavia.cnwvendor.entities.Globals;
import com.brivavia.cnwvendor.entities.ServerResponse;
import com.brivavia.cnwvendor.entities.TaskParam;
import com.brivavia.cnwvendor.entities.User;
import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginVendorActivity extends ActionBarActivity implements CNWActivity{
	EditText username;
	EditText password;
	EditText driverName;
	TextView errorView;
	Activity activity;
	RelativeLayout layout;
	ActionBar actionBar; 
	TextView 		titleView;	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflator.inflate(R.layout.actionbar, null);
	    
	    titleView = (TextView)v.findViewById(R.id.title);
	    
	    titleView.setText(R.string.user_credentials);
	    
	    actionBar.setCustomView(v);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	public void init(){
		layout = (RelativeLayout)findViewById(R.id.loginpanel);
    	if (Globals.debug){
    		Intent in = new Intent(this,BarVendorActivity.class);
    		startActivity(in);
    		finish();                			
    	}else{ 
    		errorView = (TextView)findViewById(R.id.errorMessage);
			Bundle bundle = getIntent().getExtras();
    		// The splash screen sets "expired" when a saved login could not be confirmed. A
    		// missing bundle or key counts as false.
    		Boolean expired = (bundle!=null)?bundle.getBoolean("expired"):false;
    		if (expired){
    			setError("Password expired. Please, change!");
    		}
    		LinearLayout lLayout = (LinearLayout) findViewById(R.id.layout1);
    		lLayout.setVisibility(View.VISIBLE);
    		username = (EditText)findViewById(R.id.username);
    		password = (EditText)findViewById(R.id.password);
    		driverName = (EditText)findViewById(R.id.driverName);

        	Button submit = (Button)findViewById(R.id.btnSend);
            // A fresh listener replaces the previous one on every resume.
            submit.setOnClickListener(new View.OnClickListener()
            {
                                                   
                @Override
                public void onClick(View v)
                {
                	InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

                    //hide the keyboard
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					setError(null);					
					// Checks run in order, so a blank driver name is reported before blank
					// credentials. Values are trimmed first, so "   " counts as empty.
					if (driverName.getText().toString().trim().length() == 0 ){
						setError("Must enter driver's name");
						return;
					}
    				if (username.getText().toString().trim().length() == 0 || password.getText().toString().trim().length() == 0 ){
    					setError("Must enter a username/password");
    					return;
    				}
    				TaskParam tp = new TaskParam("/login", ServerResponse.class, null);
    				tp.httpMethodType = TaskParam.HTTP_METHOD_POST;
    				// Only username and password go to the server. The driver name stays local and
    				// is stored only after a successful login.
    				Map<String,String> params = new HashMap<String, String>();
    				params.put("userName", username.getText().toString().trim());
    				params.put("password", password.getText().toString().trim());
    				tp.params = params;    			
    				Globals.executeTask(new CNWIsraelTask((CNWActivity)activity,activity,layout),tp);
                }
            });
    	}
	}
	/**
	 * Null clears the message. The view is shown only for text that is non-blank after trimming,
	 * so " " hides it too.
	 */
	private void setError(String error){
		if(error == null) error = "";
		Log.d(Globals.GENERAL_TAG, "setting error "+error)	;
		errorView.setText(error);
		errorView.setVisibility((error.trim().length()>0)?View.VISIBLE:View.GONE);
	}
	@Override
	public void onAfterExecute(ArrayList<CNWEntity> payload, int screen) {
		// The first element is cast to User, so any other entity type there would fail the cast.
		// An empty or null payload is reported as bad credentials.
		if (payload!=null && payload.size()>0){
			User u = (User)payload.get(0);
			if (u.error!=null && u.error.trim().length()>0){
				setError(u.error);	
			}else{
				if (!Globals.debug){
        			// This path stores the typed username and removes any stored password. Unlike
        			// the Object callback, it does not save userGUID to preferences. A null GUID
        			// leaves the user on this screen with no message.
        			Globals.userGUID = u.userGUID;
        			if (Globals.userGUID!=null){
        				if (!Globals.debug){
                			// save Username info; no password is kept
                        	Globals.setPreferencesValue(this, "username", username.getText().toString().trim());
                        	Globals.removePreferencesValue(this, "password");
                        	Globals.setPreferencesValue(this, "driverName", driverName.getText().toString().trim());
        				}
            			Intent in = new Intent(this,BarVendorActivity.class);
                		startActivity(in);
                		finish();
        			}
				}else if (Globals.debug){
	    			Intent in = new Intent(this,BarVendorActivity.class);
	        		startActivity(in);
	        		finish();                			
				}
			}
		}else{
			setError("Invalid username/password. Please,try again!");	
		}
	}
	@Override
	public void refresh() {
	}
	@Override
	public void onAfterExecute(Object result) {
		if (result!=null && result instanceof ServerResponse){
			ServerResponse sr = (ServerResponse)result;
			if (sr.type == ServerResponse.TYPE_FAILURE){
				setError(sr.message);
			}else{			
				if (sr.userGUID==null){
					setError("User not found");		
				}else{
					if (!Globals.debug) {
						// userGUID is kept in Globals for this run and in preferences, so
						// SplashVendorActivity can check it on the next launch without showing the
						// form.
						Globals.userGUID = sr.userGUID;
	        			if (Globals.userGUID!=null){
	        				if (!Globals.debug){
	                        	Globals.setPreferencesValue(this, "userGUID", Globals.userGUID);
	                        	Globals.setPreferencesValue(this, "driverName", driverName.getText().toString().trim());
	        				}
	            			Intent in = new Intent(this,BarVendorActivity.class);
	                		startActivity(in);
	                		finish();
	        			}
					}else if (Globals.debug){
		    			Intent in = new Intent(this,BarVendorActivity.class);
		        		startActivity(in);
		        		finish();                			
					}
				}
			}
		}else{
			setError("Invalid username/password. Please,try again!");	
		}
	}
}
