/*
 * Hosts the main screen: a ViewPager of fragment pages, a footer of tab buttons that select pages,
 * and a top bar whose title and icons follow the selected page. onCreate looks up the views, binds
 * each footer tab to a page and registers a page listener. On each page change the listener
 * retitles the bar, highlights and disables the chosen tab, swaps the top-bar icons and sets the
 * help text. Type-2 users get an extra clinic tab and a different page-to-title mapping. Once per
 * process it starts the offline doctor update service and fetches a push registration id in the
 * background.
 */
package ir.braderex.novinvisit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.ViewPagerAdapter;
import ir.braderex.novinvisit.utils.YesNoDialog;

import java.io.IOException;

import models.User;

import services.updateOfflineDoctors;

public class Root extends FragmentActivity{
	/**
	 * Static so other classes can switch pages; it holds the pager of whichever Root last ran
	 * onCreate.
	 */
	public static ViewPager viewPager;
	Context context;

	LinearLayout 				myClinic,searchBtn,myReservesBtn,historyBtn,myProfileBtn,footerMainLinear;
	/**
	 * Static because the static show and hide methods below use them; each onCreate reassigns them
	 * to the new screen's views.
	 */
	static ImageView 	backBtn,logOutTv,cooperateBtn;//Buttons
	private static TextView 		topBarTitle; //Page title

	private static ImageView topBarLogo , helpBtn, infoBtn;
	private ViewPagerAdapter viewPagerAdapter;

	/**
	 * These static flags outlive a single Root instance within the process, so the service start
	 * and registration at the end of onCreate run once per process rather than on every screen
	 * creation.
	 */
	public static boolean offlineDoctorsUpdated;
	public static boolean isRegidcalled = false;
	/**
	 * True for two seconds after a back press; exit() reads it to tell a first press from a
	 * second.
	 */
	private boolean exit_click;

	/**
	 * Help button text; the page listener replaces it on each page that shows the help button.
	 */
	protected String helpMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		
		// exit() relaunches Root with this extra set, so that launch finishes the screen.
		if (this.getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
		
		context = this;
		
		if (!User.isLogedIn(context)) {
			Statics.gotoActivity(context, Login.class, true);
		}
		
		
		viewPager = 			(ViewPager) findViewById(R.id.viewPager);
		cooperateBtn = 			(ImageView) findViewById(R.id.cooperateBtn);
		backBtn = 				(ImageView) findViewById(R.id.backBtn);
		logOutTv = 				(ImageView) findViewById(R.id.logOutTv);
		topBarLogo = 			(ImageView) findViewById(R.id.topBarLogo);
		infoBtn = 				(ImageView) findViewById(R.id.infoBtn);
		helpBtn = 				(ImageView) findViewById(R.id.helpBtn);
		topBarTitle = 			(TextView) findViewById(R.id.topBarTitle);
		footerMainLinear = 		(LinearLayout) findViewById(R.id.footerMainLinear);
		myClinic =              (LinearLayout) findViewById(R.id.myClinic);

		viewPagerAdapter = new ViewPagerAdapter(context, getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);

		// This tab is shown only for type-2 users, as set further down in onCreate.
		myClinic.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                viewPager.setCurrentItem(ViewPagerAdapter.Page_4, true);
            }
        });
		
		searchBtn = (LinearLayout) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(ViewPagerAdapter.Page_1, true);
			}
		});
		myReservesBtn = (LinearLayout) findViewById(R.id.myReservesBtn);
		myReservesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(ViewPagerAdapter.Page_2, true);
			}
		});
		historyBtn = (LinearLayout) findViewById(R.id.historyBtn);
		historyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(ViewPagerAdapter.Page_3, true);
			}
		});
		myProfileBtn = (LinearLayout) findViewById(R.id.myProfileBtn);
		myProfileBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(ViewPagerAdapter.Page_5, true);
			}
		});
		// This looks up backBtn again, replacing the reference found earlier in onCreate.
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		logOutTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The yes and no handlers below capture the dialog itself, so it is declared final
				// before they are attached.
				final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).setQuestion("میخواهید از حساب کاربری خود خارج شوید ؟");
				dial.setNo("خیر", new OnClickListener() {
					public void onClick(View v) {dial.hide();}
				});
				dial.setYes("بله", new OnClickListener() {
					public void onClick(View v) {
						User.setLogedIn(false,null,"",context);
						// the next account to log in sends its own registration id
						isRegidcalled = false;
						Statics.gotoActivity(context, Login.class, true);
					}
				});

				dial.show();
				
			}
		});
		infoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Statics.gotoActivity(context, Info.class, false, R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		
		// The weight sum follows the number of visible footer tabs: five when the clinic tab is
		// shown, four when it is gone.
		if (User.isUserIsType2(context)) {
			footerMainLinear.setWeightSum(5f);
            myClinic.setVisibility(View.VISIBLE);
		}else
		{
			footerMainLinear.setWeightSum(4f);
            myClinic.setVisibility(View.GONE);
		}
		
		cooperateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Statics.gotoActivity(context, Coorparation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		helpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Statics.showMsgDialog(context, helpMsg);
			}
		});
		// All selection feedback happens here, so tab clicks only need to call setCurrentItem.
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				if (User.isUserIsType2(context)) {
					
					// Every branch resets all tabs first and then disables the chosen one, so only
					// the current tab is highlighted, and tapping it again does nothing.
					if (page == ViewPagerAdapter.Page_1) {
						setPageTitle("جستجو");
						resetBottomButtonsState();
						searchBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
						searchBtn.setEnabled(false);
						showCooperateBtn();
						showHelpBtn();
						helpMsg = "در این صفحه می توانید پس از انتخاب تخصص و منطقه انتخابی، پزشک مورد نظر خود را جستجو نمایید و از بخش نتایج جستجو به صفحه پزشک وارد شوید";
					}else
					if (page == ViewPagerAdapter.Page_2) {
						setPageTitle("نوبت‌های من");
						resetBottomButtonsState();
						// Called on every visit to this page, so the reserves views animate each
						// time it is selected.
						MyReserves.animateViews();
						myReservesBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
						myReservesBtn.setEnabled(false);
						hideCooperateBtn();
						showHelpBtn();
						showHelpBtn();
						helpMsg = "در این قسمت اطلاعات کاربردی درباره نوبت های شما نمایش داده می شود که شامل نوبت های گرفته شده و تایید شده شما و همچنین جزئیات نوبت ها ی جاری و پزشکان شما می باشد";
					}else
						if (page == ViewPagerAdapter.Page_3) {
							setPageTitle("سابقه نوبت‌های گرفته شده");
							resetBottomButtonsState();
							historyBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
							historyBtn.setEnabled(false);
							hideCooperateBtn();
							showHelpBtn();
							showHelpBtn();
							helpMsg = "از این قسمت می توانید سابقه پزشکی خود را که شامل تمامی پزشکان مراجعه شده با جزئیات کامل است، مشاهده نمایید";
						}else
							if (page == ViewPagerAdapter.Page_4) {
								setPageTitle("مطب من");
								resetBottomButtonsState();
								myClinic.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
								myClinic.setEnabled(false);
								hideCooperateBtn();
								showHelpBtn();
								helpMsg = "با استفاده از این بخش پزشکان محترم می توانند نمایی کلی از مطب خود و تعداد بیماران به همراه مشخصات بیمار و دلیل مراجعه آنها داشته باشند(این بحش فقط برای پزشکان محترم قابل مشاهده است)";
							}else
								if (page == ViewPagerAdapter.Page_5) {
									setPageTitle("حساب کاربری من");
									resetBottomButtonsState();
									myProfileBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
									myProfileBtn.setEnabled(false);
									hideCooperateBtn();
									// showLogOutBtn hides the info icon, so showInfoBtn must come
									// after it; the profile page then shows log-out and info but
									// not help.
									showLogOutBtn();
									showInfoBtn();
								}
				}else
				{
					// For other users the clinic page is absent, so Page_4 is the profile page
					// here and Page_5 has no branch.
					if (page == ViewPagerAdapter.Page_1) {
						setPageTitle("جستجو");
						resetBottomButtonsState();
						searchBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
						searchBtn.setEnabled(false);
						showCooperateBtn();
						showHelpBtn();
						helpMsg = "در این صفحه می توانید پس از انتخاب تخصص و منطقه انتخابی، پزشک مورد نظر خود را جستجو نمایید و از بخش نتایج جستجو به صفحه پزشک وارد شوید";
					}else
					if (page == ViewPagerAdapter.Page_2) {
						setPageTitle("نوبت‌های من");
						resetBottomButtonsState();
						MyReserves.animateViews();
						myReservesBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
						myReservesBtn.setEnabled(false);
						hideCooperateBtn();
						showHelpBtn();
						showHelpBtn();
						helpMsg = "در این قسمت اطلاعات کاربردی درباره نوبت های شما نمایش داده می شود که شامل نوبت های گرفته شده و تایید شده شما و همچنین جزئیات نوبت ها ی جاری و پزشکان شما می باشد";
					}else
						if (page == ViewPagerAdapter.Page_3) {
							setPageTitle("سابقه نوبت‌های گرفته شده");
							resetBottomButtonsState();
							historyBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
							historyBtn.setEnabled(false);
							hideCooperateBtn();
							showHelpBtn();
							helpMsg = "از این قسمت می توانید سابقه پزشکی خود را که شامل تمامی پزشکان مراجعه شده با جزئیات کامل است، مشاهده نمایید";
						}else
							if (page == ViewPagerAdapter.Page_4) {
								setPageTitle("حساب کاربری من");
								resetBottomButtonsState();
								myProfileBtn.setBackgroundColor(getResources().getColor(R.color.baseColorHover));
								myProfileBtn.setEnabled(false);
								hideCooperateBtn();
								showLogOutBtn();
								showInfoBtn();
							}
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// The listener is registered first, so that a selection change here lets it set the title
		// and tab state.
		viewPager.setCurrentItem(ViewPagerAdapter.Page_1);

		// Both flags start false, so the first onCreate starts the service and then fetches the
		// id. After logout only isRegidcalled is reset, so the next onCreate fetches the id again
		// but does not restart the service.
		if (!isRegidcalled && !offlineDoctorsUpdated) {
			Intent i = new Intent(this, updateOfflineDoctors.class);
			startService(i);
			offlineDoctorsUpdated = true ;
		}
		if (!isRegidcalled) {
			getRegId();
			isRegidcalled = true;
		}
	}
	
	/**
	 * Created on the first registration attempt and kept in this field for later calls.
	 */
	GoogleCloudMessaging gcm;
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	String regid;
	public void getRegId()
	{
		// Its own regid starts as the empty string, so when register throws IOException,
		// doInBackground returns that empty string.
		new AsyncTask<Void, Void, String>() {
	        String msg = "";
	    	String regid = "";
	        
	        @Override
	        protected String doInBackground(Void... params) {
	            try {
	                if (gcm == null) 
	                {
	                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                regid = gcm.register(PROJECT_NUMBER);
	                msg = "Device registered, registration ID=" + regid;
	                Log.i("GCM", msg);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return regid;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	Log.e("msg", msg);
	        	// a failed registration leaves no id to send
	        	if (!msg.equals(""))
	        		ConnectionHelper.setUserRegId(context,msg,null);
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Restores every footer tab to the base colour and enables it, including the clinic tab even
	 * when that tab is hidden.
	 */
	public void resetBottomButtonsState(){
		searchBtn.setBackgroundColor(getResources().getColor(R.color.baseColor));
		searchBtn.setEnabled(true);
		myReservesBtn.setBackgroundColor(getResources().getColor(R.color.baseColor));
		myReservesBtn.setEnabled(true);

		historyBtn.setBackgroundColor(getResources().getColor(R.color.baseColor));
		historyBtn.setEnabled(true);

		myProfileBtn.setBackgroundColor(getResources().getColor(R.color.baseColor));
		myProfileBtn.setEnabled(true);

        myClinic.setBackgroundColor(getResources().getColor(R.color.baseColor));
        myClinic.setEnabled(true);
	}
	/**
	 * Only the search page shows the cooperate button; the other page branches call
	 * hideCooperateBtn.
	 */
	public static void showCooperateBtn()
	{
		cooperateBtn.setVisibility(View.VISIBLE);
	}
	public static void hideCooperateBtn()
	{
		cooperateBtn.setVisibility(View.GONE);
	}
	/**
	 * The help, info and log-out icons share a slot: this shows log-out and hides the other two.
	 */
	public static void showLogOutBtn()
	{
		helpBtn.setVisibility(View.GONE);
		infoBtn.setVisibility(View.GONE);
		logOutTv.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows help and hides info and log-out, so showing one of these icons needs no separate hide
	 * calls.
	 */
	public static void showHelpBtn()
	{
		helpBtn.setVisibility(View.VISIBLE);
		infoBtn.setVisibility(View.GONE);
		logOutTv.setVisibility(View.GONE);
	}
	public static void showInfoBtn()
	{
		infoBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * The first page change replaces the logo with the text title, and nothing in this class shows
	 * the logo again.
	 */
	public static void setPageTitle(String title)
	{
		topBarLogo.setVisibility(View.GONE);
		topBarTitle.setVisibility(View.VISIBLE);
		topBarTitle.setText(title);
	}
	@Override
    public void onBackPressed() {
		// Back leaves UserProfile editing mode only while the pager is on the profile page;
		// otherwise it goes through the double-press exit.
		if (UserProfile.isInEditingMode && viewPager.getCurrentItem()==ViewPagerAdapter.Page_5) {
			UserProfile.leaveEditingMode();
		}else
			exit();
    }
    // A second back press within two seconds closes the app
    public void exit() {
    	// exit_click is set to true on every call, and the handler clears it 2000 ms later.
    	// Example: a press at 0 s shows the toast, a press at 1.5 s relaunches with EXIT, and a
    	// press at 3 s shows the toast again.
    	if(exit_click){
    		Intent intent=new Intent(getApplicationContext(),Root.class);
    		// CLEAR_TOP removes activities above Root in the task, so the relaunch with the EXIT
    		// extra comes back to Root, and onCreate then finishes it.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    	}else{
    		Toast.makeText(context, "جهت خروج ، یکبار دیگر بازگشت را فشار دهید", Toast.LENGTH_SHORT).show();
    	}
    	exit_click=true;
    	// This Handler is created on the UI thread, so the flag is reset on that thread, the same
    	// thread that reads it.
    	final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	exit_click=false;
            }
        }, 2000);
    }
}
