/*
 * Builds the About screen. It fills the shared action-bar include with this page's title and icon,
 * makes the header's back button close the activity, and turns a tap anywhere on the page layout
 * into a prefilled feedback mail draft.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutPage extends Activity {
      
	@Override
	public void onCreate(Bundle savedInstanceState) {
		         
		super.onCreate(savedInstanceState);
		           
		 setContentView(R.layout.about_page);
		/* set action_bar */
		 View aboutPageInclude = findViewById(R.id.about_page_include);
		 // The title and icon are found through the include view, so the ids resolve inside the
		 // action-bar layout rather than across the whole window.
		 TextView aboutPageActionbarTitle = (TextView)aboutPageInclude
					.findViewById(R.id.action_bar_title);
		 ImageView aboutPageActionbarIcon   = (ImageView)aboutPageInclude
					  .findViewById(R.id.action_bar_icon);
		
		 aboutPageActionbarTitle.setText(R.string.about);
		 aboutPageActionbarIcon.setImageResource(R.drawable.action_bar_about2);
		// action_bar_back_button
		 ImageButton aboutPageActionbarBackButton = (ImageButton) aboutPageInclude
					.findViewById(R.id.action_bar_back_button);
		 aboutPageActionbarBackButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 finish();
		     }
	    
		 });

		/*mail*/
		 final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.about_page_layout);
		 // The listener sits on the page's root layout, so a tap anywhere on the page starts the
		 // feedback mail.
		 relativeLayout.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
		 Uri uri = Uri.parse("mailto:feedback@mail.example");
		 // ACTION_SENDTO with a mailto URI offers only apps that handle mailto and fills in the
		 // recipient; the extra then fills in the subject line.
		 Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	     it.putExtra(Intent.EXTRA_SUBJECT, "iCallMe feedback");
		 it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(it);
		     
		}
		});
	   }
}
