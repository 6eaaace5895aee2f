/*
 * Shows the instant-call settings page: an on/off button stored as "isInstantCall" in the
 * "iCallMeData" preferences, a header with back and About buttons, two explanatory texts with a
 * locale-dependent coloured range, and a frame animation. onCreate wires the header, the click
 * handler and the texts once. onResume reloads the stored value on each return to the front, so
 * the isInstantCall field and the button image start each visit matching the preference.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class InstantCallPage extends Activity {
     /**
      * Copy of the stored preference, where 0 means off and any other value is shown as on. The
      * click handler flips it and saves it, and onResume reloads it.
      */
     private int isInstantCall;
     @Override
       protected void onCreate(Bundle savedInstanceState) {  
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.instant_call_page);
      init();
	}
	@Override
 	   protected void onPause() {
 	   
 	   super.onPause();
 	   System.out.println("InstantCallPage onPause\n");
    }
    @Override
 	   protected void onStop() {
 	   super.onStop();
 	  // Finishing here destroys the page as soon as it stops being visible, so the back stack
 	  // never returns to it.
 	  finish();
 	   System.out.println("InstantCallPage onPause\n");
    }
    @Override
	protected void onDestroy() {
	   super.onDestroy();
	   System.out.println("InstantCallPage onDestroy\n");
    }
    @Override
	protected void onRestart() {
	   super.onRestart();
	   System.out.println("InstantCallPage onRestart\n");
    }
    @Override
	protected void onStart() {
	   super.onStart();
	   System.out.println("InstantCallPage onStart\n");
    }
    @Override
	protected void onResume() {
	   super.onResume();
	   System.out.println("InstantCallPage onResume\n");
	   SharedPreferences settings = getSharedPreferences("iCallMeData", 0);
	   // The default of 1 treats the feature as on until the user switches it off for the first
	   // time.
	   isInstantCall = settings.getInt("isInstantCall", 1);
	   // set switch button
       Button installCallButton =  (Button) findViewById(R.id.instant_call_page_switchButton);
       if (isInstantCall == 0)
       installCallButton.setBackgroundResource(R.drawable.off);
       else
       installCallButton.setBackgroundResource(R.drawable.on);
    }
	/*******************************************************
	 *  method section
	 *******************************************************/
	// init
    private void init(){
 		// These run after setContentView in onCreate because every lookup uses findViewById on the
 		// inflated layout.
 		setActionBar();
 		setActionBarText();
 		setInstantPage();
   }
    //  set action_bar text
    private void setActionBarText() {
 		View instantCallPageInclude = findViewById(R.id.instant_call_page_include);
 		TextView instantCallPageActionbarTitle = (TextView) instantCallPageInclude
 				.findViewById(R.id.action_bar_title);
 		ImageView instantCallPageActionbarButton = (ImageView) instantCallPageInclude
 				.findViewById(R.id.action_bar_icon);

 		instantCallPageActionbarTitle.setText(R.string.instant_call);
 		instantCallPageActionbarButton.setImageResource(R.drawable.action_bar_fake_call);
 	}
 	// set action_bar
     private void setActionBar() {
 		// set back button
 		View instantCallPageInclude = findViewById(R.id.instant_call_page_include);
 		ImageButton instantCallPageActionbarBackButton = (ImageButton) instantCallPageInclude
 				.findViewById(R.id.action_bar_back_button);
 		instantCallPageActionbarBackButton
 				.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						finish();
 					}

 				});
 		// set option1
 		ImageView instantCallPageActionbarOption1Icon = (ImageView) instantCallPageInclude
 				.findViewById(R.id.action_bar_option1_icon);
 		instantCallPageActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
 		// set option1 button
 		ImageButton instantCallPageActionbarOption1Button = (ImageButton) instantCallPageInclude
 				.findViewById(R.id.action_bar_option1_button);
 		instantCallPageActionbarOption1Button
 				.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						startActivity(new Intent(InstantCallPage.this, AboutPage.class));
 					} 
 				});
 }
     
     //  initialize set instant call page  
     private void setInstantPage(){
   	  
   	  String text1 = getResources().getString(R.string.text1);
   	  String text2 = getResources().getString(R.string.text2);   
       
       // set switch button
       final Button installCallButton =  (Button) findViewById(R.id.instant_call_page_switchButton);
       installCallButton.setOnClickListener(new View.OnClickListener() {
   		 public void onClick(View v) { 
   			// Each click flips the field, saves it and swaps the image in one step. commit writes
   			// synchronously, so the value is stored before the handler returns. Example: stored 0,
   			// one click gives field 1, preference 1 and the on image.
   			if (isInstantCall == 0) {
   				isInstantCall = 1;
   				SharedPreferences settings = getSharedPreferences("iCallMeData", 0);
   			 	SharedPreferences.Editor editor = settings.edit();
   			 	editor.putInt("isInstantCall", 1);
   		 		editor.commit();
   		 		installCallButton.setBackgroundResource(R.drawable.on);
   			} 
   			else {
   				isInstantCall = 0;
   				SharedPreferences settings = getSharedPreferences("iCallMeData", 0);
   			    SharedPreferences.Editor editor = settings.edit();
   			 	editor.putInt("isInstantCall", 0);
   		 	    editor.commit();
   		 	    installCallButton.setBackgroundResource(R.drawable.off);
   			}
   		 }
   	   
       });
         
      
         // The coloured range depends on the code from getLanguage. Offsets are start-inclusive
         // and end-exclusive, so this branch colours characters 3 to 5 of text1 and 8 to 12 of
         // text2. A string shorter than the end offset makes setSpan throw.
         if(getLanguage()==1){
          TextView instantCallPageText1 = (TextView) findViewById(R.id.instant_call_page_text1);
          SpannableStringBuilder style =new SpannableStringBuilder(text1);
          // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take the colour,
          // but text inserted at its start would not.
          style.setSpan(new ForegroundColorSpan(0xff61a92f),3,6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          instantCallPageText1.setText(style);
          
          TextView instantCallPageText2 = (TextView) findViewById(R.id.instant_call_page_text2);
          SpannableStringBuilder style1 =new SpannableStringBuilder(text2);
          style1.setSpan(new ForegroundColorSpan(0xff61a92f),8,13,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          instantCallPageText2.setText(style1);
         	}
         else if(getLanguage()==2){
         
         TextView instantCallPageText1 = (TextView) findViewById(R.id.instant_call_page_text1);
         SpannableStringBuilder style =new SpannableStringBuilder(text1);
         style.setSpan(new ForegroundColorSpan(0xff61a92f),0,6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
         instantCallPageText1.setText(style);
         
         TextView instantCallPageText2 = (TextView) findViewById(R.id.instant_call_page_text2);
         SpannableStringBuilder style1 =new SpannableStringBuilder(text2);
         style1.setSpan(new ForegroundColorSpan(0xff61a92f),4,6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
         instantCallPageText2.setText(style1);
         }
         else if(getLanguage()==3){
         	
             TextView instantCallPageText1 = (TextView) findViewById(R.id.instant_call_page_text1);
             SpannableStringBuilder style =new SpannableStringBuilder(text1);
             style.setSpan(new ForegroundColorSpan(0xff61a92f),12,25,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
             instantCallPageText1.setText(style);
             
             TextView instantCallPageText2 = (TextView) findViewById(R.id.instant_call_page_text2);
             SpannableStringBuilder style1 =new SpannableStringBuilder(text2);
             style1.setSpan(new ForegroundColorSpan(0xff61a92f),20,33,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
             instantCallPageText2.setText(style1);
            }
       
         ImageView imageView= (ImageView) findViewById(R.id.instant_call_page_animation);
 		 // The cast requires the image view's drawable to be an AnimationDrawable; starting it
 		 // here runs the frames as soon as the page is built.
 		 AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
 		 animation.start();
 		
 	
   }  
   
   // get language
     private int getLanguage(){
   	 String country = this.getResources().getConfiguration().locale.getCountry();
         String language = this.getResources().getConfiguration().locale.getLanguage();
         System.out.println("Language is " + language);
         System.out.println("Country is " + country);
         if(!language.equals("en") && (country.equals("CN") || country.equals("TW")) ) 
     	  return 1;
       else if(language.equals("ja") || country.equals("JP")  )
     	  return 2;
       else
     	  return 3;
       
         
     }
     

}
