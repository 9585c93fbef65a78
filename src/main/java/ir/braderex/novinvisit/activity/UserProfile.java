/*
 * Shows the user's profile in a fragment and lets them edit and save it. onCreateView stores every
 * view in static fields, plays the entrance animation and calls fillValues, which reads stored
 * user data on a worker thread and posts the text into the views on the UI thread. The edit button
 * unlocks the fields, and saving goes through ConnectionHelper.updateProfile, whose callback marks
 * isSaved and calls leaveEditingMode. The static flags isInEditingMode and isSaved connect these
 * steps to onBackPressed, which either leaves editing mode, asking to save when unsaved, or needs
 * two presses within two seconds to go to the home screen.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.CustomSpinnerAdapterWithTitles;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;
import ir.braderex.novinvisit.utils.YesNoDialog;

import java.util.LinkedHashMap;

import models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Fragment {
	/**
	 * Stays true for two seconds after a back press outside editing mode; a second press in that
	 * window opens the home screen.
	 */
	protected boolean exit_click;
	/**
	 * Set by the edit button and cleared whenever the fields are locked again; onBackPressed reads
	 * it to choose between leaving edit mode and exiting.
	 */
	static boolean isInEditingMode = false;
	static Context context;
	static ImageView imgChange;
	public static ScrollView mainScroll;
	static LinearLayout mainLinear;
	static Button editProBtn , saveProBtn;
	private static ImageView userImg;
	static TextView noGender;
	static EditText userFirstName, userLastName, userMelliCode, userMobile, userAge, userEmail, userAddress;
	static Spinner userGender;
	static Resources res;
	/**
	 * Set by fillValues on its worker thread and read later by the UI-thread runnable that it
	 * posts.
	 */
	static JSONObject patient = null;
	static boolean isAnimated = false;
	private String newGender;
	SwipeRefreshLayout swipeLayout;
	private  static ViewGroup root;
	/**
	 * The context argument is not used; the fragment takes its context from the inflated root view
	 * in onCreateView.
	 */
	public static Fragment newInstance(Context context) {
		return new UserProfile();
	}

	static WaitingDialog waiting;
	static YesNoDialog leaveEdidDial;
	static LinearLayout profileInfoContainer;
	/**
	 * False from the edit click until the save callback runs, which sets it true whether or not
	 * the update succeeded; leaveEditingMode shows its confirmation dialog only while it is false.
	 */
	static boolean isSaved = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.activity_user_profile , null);
		// Later code casts this context to Activity in onResume and fillValues, so the fragment
		// must be hosted by an Activity.
		context = root.getContext();

		userImg = (ImageView)root.findViewById(R.id.userImg);
		// Both dialogs are built once per view creation and reused by every later save and leave.
		waiting = new WaitingDialog().build(context , "در حال بروزرسانی...");
		leaveEdidDial = new YesNoDialog().build(context).setCancelable(true).setQuestion("اطلاعات شما ذخیره نشده است. مطمئنید نمیخواهید ذخیره کنید ؟");

		userFirstName = (EditText)root.findViewById(R.id.userFirstName);
		userLastName = (EditText)root.findViewById(R.id.userLastName);
		userMelliCode = (EditText)root.findViewById(R.id.userMelliCode);
		userMobile = (EditText)root.findViewById(R.id.userMobile);
		userGender = (Spinner)root.findViewById(R.id.userGender);
		userAge = (EditText)root.findViewById(R.id.userAge);
		userEmail = (EditText)root.findViewById(R.id.userEmail);
		userAddress = (EditText)root.findViewById(R.id.userAddress);
		mainLinear = (LinearLayout)root.findViewById(R.id.mainLinear);
		imgChange = (ImageView)root.findViewById(R.id.imgChange);
		mainScroll = (ScrollView)root.findViewById(R.id.mainScroll);
		noGender = (TextView)root.findViewById(R.id.noGender);
		profileInfoContainer = (LinearLayout)root.findViewById(R.id.profileInfoContainer);
		res = getResources();
		editProBtn = (Button)root.findViewById(R.id.editProBtn);
		saveProBtn = (Button)root.findViewById(R.id.saveProBtn);

		// The animation waits for the next layout pass, so it runs after layout no matter when
		// fillValues finishes.
		animateViews();
		fillValues();

		editProBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				animateViews();
				isInEditingMode = true;
				// Resetting isSaved makes a later leave ask for confirmation until a save
				// completes.
				isSaved = false;
				imgChange.setVisibility(View.VISIBLE);
				userFirstName.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userFirstName.setEnabled(true);
				userLastName.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userLastName.setEnabled(true);
				// The spinner replaces the noGender label here, because fillValues hides the
				// spinner when the stored gender is "0".
				userGender.setVisibility(View.VISIBLE);
				noGender.setVisibility(View.GONE);
				userGender.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userGender.setEnabled(true);
				userAge.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userAge.setEnabled(true);
				userEmail.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userEmail.setEnabled(true);
				userAddress.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.img_edittext_red_bg, null));
				userAddress.setEnabled(true);
				saveProBtn.setVisibility(View.VISIBLE);
				editProBtn.setVisibility(View.GONE);
				
				// fillValues writes a placeholder word into empty age, email and address fields;
				// clearing it keeps the placeholder from being sent as a real value. Mobile and
				// the identity code stay disabled.
				if(userAge.getText().toString().equals("نامشخص"))
					userAge.setText("");
				if(userEmail.getText().toString().equals("نامشخص"))
					userEmail.setText("");
				if(userAddress.getText().toString().equals("نامشخص"))
					userAddress.setText("");
				
			}
		});

		saveProBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveProfileData();
			}
		});

		return root;
	}

	/**
	 * Keeps the soft keyboard hidden when the window gains focus, so it does not open over the
	 * read-only fields.
	 */
	@Override
	public void onResume() {
		((Activity)context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	/**
	 * Positions 0, 1 and 2 map to "0", "1" and "2", the values of the gender map in fillValues;
	 * any other position keeps "0". Mobile and the identity code are not sent.
	 */
	public static void saveProfileData() {
		String newGender = "0";
		if (userGender.getSelectedItemPosition() == 0)
			newGender = "0";
		else if (userGender.getSelectedItemPosition() == 1)
			newGender = "1";
		else if (userGender.getSelectedItemPosition() == 2)
			newGender = "2";

		ConnectionHelper.updateProfile(
				context,
				userFirstName.getText().toString(),
				userLastName.getText().toString(),
				newGender,
				userAge.getText().toString(),
				userEmail.getText().toString(),
				userAddress.getText().toString(),
				new ConnectionHelper.listenersBoolean() {

					@Override
					public void onPreDataGet() {
						waiting.show();
					}

					@Override
					public void onDataGot(boolean data) {
						// isSaved is set before leaveEditingMode so its confirmation branch is
						// skipped and the fields lock at once. On success fillValues runs a second
						// time, since leaveEditingMode has already called it.
						waiting.hide();
						isSaved = true;
						leaveEditingMode();
						if (!data)
							Toast.makeText(
									context,
									"خطا در بروزرسانی . دوباره تلاش کنید",
									Toast.LENGTH_LONG).show();
						else {
							fillValues();
						}
					}
				});
	}

	/**
	 * The spinner adapter and the JSON are prepared on a new thread, and every view change is
	 * posted back with runOnUiThread. If User.getUserData returns null, the text fields keep
	 * whatever they showed before.
	 */
	private static void fillValues() {
		Thread fillAllLists = new Thread(new Runnable() {
			@Override
			public void run() {

				// Insertion order puts the title row at position 0, the first gender at 1 and the
				// second at 2, the positions used by saveProfileData and by the Gender check
				// below.
				LinkedHashMap<String, String> gendersList = new LinkedHashMap<String, String>();
				gendersList.put("انتخاب جنسیت", "0");
				gendersList.put("     آقا", "1");
				gendersList.put("     خانم", "2");

				final CustomSpinnerAdapterWithTitles gendersAdapter = new CustomSpinnerAdapterWithTitles(
						context, R.id.spinner_row_tv, gendersList, userGender, true);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userGender.setAdapter(gendersAdapter);
						userGender.setEnabled(false);
					}
				});

				final JSONObject data = User.getUserData(context);
				if (data != null) {
					try {
						patient = data.getJSONObject("patient");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						// The image loads only when ImagePath is not JSON null. The URL is
						// baseUrl, a slash and the path, so a path of "img/a.jpg" becomes baseUrl
						// + "/img/a.jpg".
						if(!patient.isNull("ImagePath"))
							Statics.getImageFromUrl(context, userImg, Statics.baseUrl + "/" +  patient.getString("ImagePath"), true);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								userFirstName.setText(patient.getString("FirstName"));
								userLastName.setText(patient.getString("LastName"));
								userMelliCode.setText(patient.getString("IdentityID"));
								// The mobile number comes from User.getPatientMobile rather than
								// from the patient object, with the placeholder word when it is
								// empty.
								if (User.getPatientMobile(context).equals(""))
									userMobile.setText("نامشخص");
								else
									userMobile.setText(User.getPatientMobile(context));

								// Age, Email and Address each show the placeholder when they are
								// JSON null or empty. A missing key throws and skips every field
								// after it in this block.
								if (patient.isNull("Age") || patient.getString("Age").equals(""))
									userAge.setText("نامشخص");
								else
									userAge.setText(patient.getString("Age"));

								if (patient.isNull("Email") || patient.getString("Email").equals(""))
									userEmail.setText("نامشخص");
								else
									userEmail.setText(patient.getString("Email"));

								if (patient.isNull("Address") || patient.getString("Address").equals(""))
									userAddress.setText("نامشخص");
								else
									userAddress.setText(patient.getString("Address"));

								// "1" and "2" select the matching spinner row, and "0" hides the
								// spinner behind the noGender label. Any other value leaves the
								// spinner on row 0.
								if (patient.getString("Gender").equals("1"))
									userGender.setSelection(1);
								else if (patient.getString("Gender").equals("2"))
									userGender.setSelection(2);
								else if (patient.getString("Gender").equals("0")) {
									userGender.setVisibility(View.GONE);
									noGender.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		fillAllLists.start();
	}

	/**
	 * A global layout listener fires on every layout pass, and the isAnimated flag limits it to
	 * one play, after which it removes itself. Each call adds another listener and resets the
	 * flag, so the next layout pass replays the animations once.
	 */
	private static void animateViews() {
		isAnimated = false;
		userImg.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (!isAnimated) {
									isAnimated = true;
									userImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									// All three animations start together and finish at 300, 500
									// and 800 ms, so the image settles first, then the info block,
									// then the button.
									YoYo.with(Techniques.ZoomIn).duration(300)
											.interpolate(new DecelerateInterpolator()).playOn(userImg);
									YoYo.with(Techniques.FadeIn).duration(500)
											.interpolate(new DecelerateInterpolator()).playOn(profileInfoContainer);
									YoYo.with(Techniques.FadeIn).duration(800)
											.interpolate(new DecelerateInterpolator()).playOn(editProBtn);
								}
							}
						});
	}

	/**
	 * When unsaved, the dialog's no button discards the edits by locking the fields and reloading
	 * stored values. Its yes button saves instead, and the save callback calls this method again
	 * with isSaved true. When already saved, the fields lock at once.
	 */
	public static void leaveEditingMode() {
		if(!isSaved){
			leaveEdidDial.setNo("مطمئنم", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					leaveEdidDial.hide();
					animateViews();
					isInEditingMode = false;
					// A null background removes the red edit frame that the edit button set.
					userFirstName.setBackground(null);
					userFirstName.setEnabled(false);
					userLastName.setBackground(null);
					userLastName.setEnabled(false);
					userGender.setBackground(null);
					userGender.setEnabled(false);
					userAge.setBackground(null);
					userAge.setEnabled(false);
					userEmail.setBackground(null);
					userEmail.setEnabled(false);
					userAddress.setBackground(null);
					userAddress.setEnabled(false);
					saveProBtn.setVisibility(View.GONE);
					editProBtn.setVisibility(View.VISIBLE);
					imgChange.setVisibility(View.GONE);

					// Reloading overwrites the edited text with the stored values.
					fillValues();
				}
			});
			leaveEdidDial.setYes("ذخیره میکنم", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					leaveEdidDial.hide();
					saveProfileData();
				}
			});
			leaveEdidDial.show();
		}else{
			animateViews();
			isInEditingMode = false;
			userFirstName.setBackground(null);
			userFirstName.setEnabled(false);
			userLastName.setBackground(null);
			userLastName.setEnabled(false);
			userGender.setBackground(null);
			userGender.setEnabled(false);
			userAge.setBackground(null);
			userAge.setEnabled(false);
			userEmail.setBackground(null);
			userEmail.setEnabled(false);
			userAddress.setBackground(null);
			userAddress.setEnabled(false);
			saveProBtn.setVisibility(View.GONE);
			editProBtn.setVisibility(View.VISIBLE);
			imgChange.setVisibility(View.GONE);

			fillValues();
		}
	}

	/**
	 * This is not a Fragment callback; the hosting activity must call it for back presses to reach
	 * this logic.
	 */
	public void onBackPressed() {
		if(isInEditingMode){
			leaveEditingMode();
		}else{
			exit();
		}
	}

	public void exit(){
		// The first press only shows a hint toast; a press while the flag is still true launches
		// the home screen in a new task.
		if(exit_click){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
			Toast.makeText(context , "جهت خروج ، یکبار دیگر بازگشت را فشار دهید", Toast.LENGTH_SHORT).show();

		exit_click = true;

		// The handler is bound to the calling thread's looper. Each press posts its own reset and
		// earlier resets are not cancelled, so a pending one can clear the flag less than two
		// seconds after a later press.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				exit_click = false;
			}
		}, 2000);
	}

}
