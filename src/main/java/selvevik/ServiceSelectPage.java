/*
 * Lets the user pick a service for a reservation with a doctor, then books it. onCreate picks the
 * offline or online setup depending on whether the "registerOfflineReserve" extra is present. Both
 * setups parse the "services" JSON array and add one getReserveRow button per entry. In the online
 * setup, the list stops at the first service whose Weight exceeds the time's remaining capacity.
 * When tapped, each button either calls ConnectionHelper.newReserve, if a network is available,
 * and reacts to the returned status code, or builds an SMS body and opens the SMS composer. The
 * click handlers read docId, gDate, time, doctorName and reservePerDate. Only the online setup
 * fills gDate, time and reservePerDate.
 */
package selvevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragments.DoctorReserveFragment;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.Info;
import ir.braderex.novinvisit.activity.Root;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;
import ir.braderex.novinvisit.utils.YesNoDialog;

import models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSelectPage extends Activity {

	Context context;
	
	Bundle extras;
	int docId;
	String time;
	String gDate;
	int remain;
	String doctorName;
	JSONArray services;
	
	private LinearLayout container;	
	private WaitingDialog waiting;
	
	TextView acceptTv;
	
	String reservePerDate;
	
	/*
	 * Called when the activity is first created. 
	 */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        this.setContentView(R.layout.activity_services);
	        context = this;
	        
	        extras = this.getIntent().getExtras();
	        container = (LinearLayout) this.findViewById(R.id.container);
	        acceptTv = (TextView) this.findViewById(R.id.acceptTv);
	        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        
	        // Only the presence of the key matters here, not its value.
	        if (extras.containsKey("registerOfflineReserve")) {
	        	initializeOfflineReserve();
	        }
	        else {
	        	initializeOnlineReserve();
	        }
	 }


	/**
	 * Lists every service of the doctor: the reservation is for the first free time.
	 */
	public void initializeOfflineReserve() {
		
		docId = extras.getInt("docId");
		doctorName = extras.getString("doctorName", "");
		
		
		try {
			// Each service object is read for its Name, ServiceID and Weight fields.
			services = new JSONArray(extras.getString("services"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
        Spanned accTxt = Html.fromHtml("رزرو نوبت دکتر <font color='#f44336'>"+doctorName+" در </font> اولین زمان موجود <font color='#f44336'></font><br /> انتخاب خدمت مورد نظر :");
		this.acceptTv.setText(accTxt);
					
		try {
			// In offline mode every service gets a button, and no capacity check is made.
			for (int k=0 ; k<services.length() ; k++){
				View child = this.getReserveRow(services.getJSONObject(k).getString("Name"), services.getJSONObject(k).getInt("ServiceID"), services.getJSONObject(k).getInt("Weight"));
				container.addView(child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Builds an SMS body from the user's identity id followed by docId plus 1000 (docId 5 gives
	 * 1005). It then opens the SMS composer through ACTION_SENDTO, so the user still has to press
	 * send.
	 */
	public void registerOfflineReserve() {
		String msg = User.getUserIdentityId(context) + (this.docId+1000);
		
		final YesNoDialog dial = new YesNoDialog().build(context).setNo(null);
		dial.setYes("تأیید", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dial.hide();
			}
		});

		new Statics(context);
        Uri uri = Uri.parse("smsto:30001234567890");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);	
	}


	private void initializeOnlineReserve() {
		docId = extras.getInt("docId");
		 gDate = extras.getString("gDate");
		 time = extras.getString("time");
		 // remain is the capacity left at the chosen time, and it is compared against each
		 // service's Weight below.
		 remain = extras.getInt("remain");
		 doctorName = extras.getString("doctorName", "");
		 reservePerDate = extras.getString("reservePerDate", "");
		 
		 Log.d("gDate", gDate);
		
		try {
			services = new JSONArray(extras.getString("services"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
        Spanned accTxt = Html.fromHtml("رزرو نوبت دکتر <font color='#f44336'>"+doctorName+"</font> روز <font color='#f44336'>"+reservePerDate+"</font> ساعت <font color='#f44336'>"+time+"</font><br /> انتخاب خدمت مورد نظر :");
		this.acceptTv.setText(accTxt);
		

		int addedServices = 0;
		
		try {
			for (int k=0 ; k<services.length() ; k++){
				int weight =  services.getJSONObject(k).getInt("Weight");
				// This uses break, not continue, so nothing after the first too-heavy service is
				// listed. For example, with remain 3 and weights 1, 4, 2, only the first service
				// is shown.
				if (weight > remain)
					break;
				
				View child = this.getReserveRow(services.getJSONObject(k).getString("Name"), services.getJSONObject(k).getInt("ServiceID"), services.getJSONObject(k).getInt("Weight"));
				container.addView(child);
				addedServices++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		// If no service fits the remaining capacity, a dialog asks for another day, and its button
		// closes this page.
		if (addedServices == 0) {
			Statics.showMsgDialog(context, "لطفا یک روز دیگر را انتخاب کنید.", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}


	/************** ON CLICKS ****************/
	
	public void backBtnClick(View v){
		
		finish();
		overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_left);    
	}
	@Override
	public void onBackPressed() {
		backBtnClick(null);
	}


	/**
	 * serviceName and serviceId are final so the click listener can capture them. The button's
	 * action depends on the network state at the moment of the click, not when the row was built.
	 */
	public View getReserveRow(final String serviceName, final int serviceId, final int weight) {

		Button btn = new Button(context);
		btn.setBackgroundResource(R.drawable.green_button_drawable);
		btn.setText(serviceName);
		btn.setTextColor(Color.parseColor("#ffffff"));
		btn.setTypeface(Statics.getDefaultFont(context));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// if user is online , register online
				if (Statics.haveNetworkConnection(context)){
					ConnectionHelper.newReserve(context, 
							User.getUserPatientId(context), 
							docId, 
							serviceId, 
							gDate, 
							time, new ConnectionHelper.listenersJsonObject() {
								
								@Override
								public void onPreDataGet() {
									waiting.show();
								}
								
								@Override
								public void onDataGot(JSONObject data) {
									// The cached reserve lists are refreshed on every response,
									// before the outcome is known.
									ConnectionHelper.getMyReserves(context, false, null);
									ConnectionHelper.GetDashboardReserves(context, false, null);
									ConnectionHelper.getCurrentReserves(context, false, null);
									waiting.hide();
									// -99 stays as the code when data is null, has no "status"
									// object, or fails to parse. That case then shows the generic
									// retry message.
									int resCode = -99;
									if (data!=null && data.has("status")){
										try {
											resCode = data.getJSONObject("status").getInt("response_code");
											data.getJSONObject("status").getString("response_message");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Codes 0, -1, -2 and -99 each get their own reaction. Any
									// other code only hides the waiting dialog.
									if (resCode == 0){
										
										String msg = "رزرو نوبت دکتر " +doctorName+ " روز "+reservePerDate+" ساعت "+time+" جهت خدمت "+serviceName+" رزرو گردید. "+
												"\nزمان نهایی از طریق پیامک و اپلیکیشن به اطلاع شما خواهد رسید";
										Statics.showMsgDialog(context, msg, new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Intent intent;
												intent = new Intent(context, Root.class);
												// NEW_TASK with CLEAR_TASK makes Root the only
												// activity in a fresh task, so back cannot return to
												// the booking screens.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
												ServiceSelectPage.this.startActivity(intent);
											}
										});
										
									}
									else if (resCode == -1){
										Statics.showMsgDialog(context, 
												"\u0643\u0627\u0631\u0628\u0631  \u06af\u0631\u0627\u0645\u064a \u062a\u0639\u062f\u0627\u062f \u0646\u0648\u0628\u062a \u0647\u0627\u064a \u0631\u0632\u0631\u0648 \u0634\u062f\u0647 \u0634\u0645\u0627 \u0628\u064a\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0634\u062f\u0647 \u0627\u0633\u062a\u060c "+
														"\u0644\u0637\u0641\u0627\u064b \u062c\u0647\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u064a\u0634\u062a\u0631 \u0628\u0627 \u067e\u0634\u062a\u064a\u0628\u0627\u0646\u064a \u0633\u064a\u0633\u062a\u0645 \u062a\u0645\u0627\u0633 \u0628\u06af\u064a\u0631\u064a\u062f",
												"تماس با پشتیبانی",
												new View.OnClickListener() {
											
										
													@Override
													public void onClick(View v) {
														Intent intent;
														// This opens the Info screen with CLEAR_TOP and
														// finishes this page.
														intent = new Intent(context, Info.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
																Intent.FLAG_ACTIVITY_CLEAR_TOP)
														 ;
														context.startActivity(intent);
														overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
														finish();
													}
												});
									}
		
									else if (resCode == -2){								
										// Code -2 hands over to the shared confirmation dialog in
										// DoctorReserveFragment.
										DoctorReserveFragment.showUserConfirmDialog(context);
									}
									else if (resCode == -99){
										Statics.showMsgDialog(context, "کاربر گرامی مشکلی در رزرو نوبت پیش آمده است. لطفا دوباره تلاش نمایید", "تأیید" ,
										    new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Statics.gotoActivity(context, Info.class, true);
													}
												});

									}
									
								}
					});
				}
				// if user is offline , register offline
				else {
					// The body is the identity id, then docId plus 1000, then serviceId
					// zero-padded to four digits. For example, docId 5 and serviceId 7 give
					// "...10050007".
					final String msg = User.getUserIdentityId(context) + (docId + 1000) + String.format("%04d", serviceId);
					Log.d(msg, msg);
			        
					final YesNoDialog dial = new YesNoDialog().build(context).setNo(null);
					dial.setYes("تأیید", new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dial.hide();
						}
					});
					// The dialog text describes the SMS content and asks the user to send it once
					// the messaging app opens.
					String dialMsg = "رزرو نوبت دکتر " +doctorName+ " جهت "+serviceName+" در آخرین زمان موجود به صورت پیامکی"+
					"\n پیامک ارسالی شامل کدملی شما + کد پزشک + کد خدمت می باشد"+
					"\n لطفاً پس از ورود به اپلیکیشن پیامدهی خود، پیامک را ارسال نمایید.";
		
					Statics.showMsgDialog(context, dialMsg, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							waiting.show();
							Intent intent;
							intent = new Intent(context, Root.class);
							// Root is started first with CLEAR_TOP, and the SMS composer is then
							// opened on top of it. Returning from the composer therefore lands on
							// Root.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
					        Uri uri = Uri.parse("smsto:30001234567890");
					        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					        it.putExtra("sms_body", msg);
					        startActivity(it);							
							waiting.hide();
						}
					});
				}
			}
		});
		return btn;
	}
	
	
	/**
	 * Declares callbacks for SMS send and delivery success or failure.
	 */
	public interface smsListener {
		
		void onSmsSendOk();
		void onSmsSendFailed();
		void onSmsDeliveredOk();
		void onSmsDeliveredFailed();
	}
}
