/*
 * Shows the Who Call You sign-in page. The bar's back button closes it. The sign-in button hands
 * off to Parse's Facebook login, whose callback either opens WhoCallYouPageInit and closes this
 * page, or shows a short failure message and leaves the page open for another try.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

/**
 * Sign-in page for Who Call You. The button signs in with Facebook through Parse; on success
 * WhoCallYouPageInit opens and this page closes, on failure it stays and says so.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whocallyou_page_login);

		// action bar
		View loginPageInclude = findViewById(R.id.whocallyou_page_login_include);
		// The bar is an included layout, so its views are looked up inside the include rather than
		// in the activity's root.
		TextView loginPageActionbarTitle = (TextView) loginPageInclude.findViewById(R.id.action_bar_title);
		ImageView loginPageActionbarIcon = (ImageView) loginPageInclude.findViewById(R.id.action_bar_icon);
		loginPageActionbarTitle.setText(R.string.whocallyou);
		loginPageActionbarIcon.setImageResource(R.drawable.action_bar_whocallyou);
		ImageButton loginPageActionbarBackButton = (ImageButton) loginPageInclude.findViewById(R.id.action_bar_back_button);
		loginPageActionbarBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// login button
		Button loginButton = (Button) findViewById(R.id.whocallyou_page_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// logIn takes this activity to start the Facebook sign-in from. The callback
				// receives either a user or an exception.
				ParseFacebookUtils.logIn(LoginActivity.this, new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {
						// Any null user counts as a failure, whatever e holds.
						if (user != null) {
							startActivity(new Intent(LoginActivity.this, WhoCallYouPageInit.class));
							// Finishing here means that going back from WhoCallYouPageInit does
							// not return to the sign-in page.
							finish();
						} else {
							Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
