/*
 * Signs a user in with an identity id and a password, and opens Splash on success. The send button
 * first checks for a network connection, then passes both field texts to ConnectionHelper.login
 * with a listener. onPreDataGet shows the non-cancelable waiting dialog, and onDataGot hides it
 * before parsing the answer as JSON. A refused login, an unreadable answer or no connection shows
 * a message dialog, and the user stays on this screen.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.utils.ConnectionHelper;
import ir.braderex.novinvisit.utils.Statics;
import ir.braderex.novinvisit.utils.WaitingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    Button LoginBtnSend;
    Context context;
    EditText identityId;
    EditText password;
    LinearLayout loginLayout;

    private WaitingDialog waiting;

    Animation slideDown, slideUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        // Built once in onCreate and reused for every attempt. setCancelable(false) keeps the user
        // from dismissing it while a request runs; the hide call in onDataGot closes it.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...").setCancelable(false);

        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

        identityId = (EditText) findViewById(R.id.identityId);
        password = (EditText) findViewById(R.id.password);
        LoginBtnSend = (Button) findViewById(R.id.LoginBtnSend);

        slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);


        LoginBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Statics.haveNetworkConnection(context)) {

                    // The field texts are sent exactly as typed, empty strings included; no check
                    // is made on them before the request.
                    ConnectionHelper.login(context, identityId.getText().toString(), password.getText().toString(), new ConnectionHelper.listenersString() {
                        @Override
                        public void onPreDataGet() {
                            waiting.show();
                        }

                        @Override
                        public void onDataGot(String data) {

                            JSONObject json;
                            // Hidden before parsing, so the dialog also closes when the catch
                            // below runs.
                            waiting.hide();
                            try {
                                json = new JSONObject(data);

                                // The response must carry a boolean "logedIn", spelled as here.
                                // When it is false, "msg" holds the text shown to the user. No
                                // answer, or a body without these keys, ends in the catch below.
                                if (json.getBoolean("logedIn")) {
                                    Statics.gotoActivity(context, Splash.class, true);
                                } else {
                                    Statics.showMsgDialog(context, json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Statics.showMsgDialog(context, "خطا در ورود ! دوباره تلاش کنید.");
                            }
                        }
                    });

                } else {
                    Statics.showMsgDialog(context, "لطفا به اینترنت متصل شوید.");
                }

            }
        });
    }

    /**
     * Has the public void method taking a View that Android needs for a click handler named in a
     * layout's onClick attribute. It opens the first sign-up screen.
     */
    public void signUpClick(View v) {
        Statics.gotoActivity(context, SignUp1.class, false);
    }

}
