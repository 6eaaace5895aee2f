/*
 * Maps numeric app actions onto analytics events. Callers pass a category code plus one or two
 * sub-codes, and sendData picks a fixed category, action and label triple and sends it through the
 * shared static tracker. Codes that match no branch send nothing.
 */
package galreno.icallme;

import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalysis {
    /**
     * Shared by every caller; sendData calls it directly, so it must be assigned before the first
     * call that reaches a tracking branch.
     */
    public static Tracker tracker = null;
	public static int isDeveloper=1; // events are only tracked when this is 1

	private static final int FAKE_CALL = 1;
	private static final int AD = 2;
	private static final int FAKE_TEXT = 3;
	private static final int TELE_FUN = 4;

/**
 * action selects the category (1 to 4) and action2 and action3 select the sub-event. time is sent
 * as the event value only by the AD branches; every other branch sends 0.
 */
public static void sendData(int action,int action2, int action3, long time){
 
	if(isDeveloper == 1)
     switch(action){
     
     case FAKE_CALL:
    	 
    	 if(action2==1){//fake cal
    		 tracker.trackEvent("FAKE_CALL", "fake call", "fake cal", 0L);
    	 }else if(action2 ==2){//reminder
    		 tracker.trackEvent("FAKE_CALL", "reminder", "reminder", 0L);
    	 }else if(action2 ==3){//instantcall
    		 tracker.trackEvent("FAKE_CALL", "instant call", "instant call", 0L);
    	 }
         
    	 
     break;
     
     
     
     case AD:
    	 // Example: sendData(2, 2, 1, 25000) sends AD / greater than 20s / say yes with value
    	 // 25000, while sendData(2, 2, 3, 25000) sends nothing.
    	 if(action2 == 1){//lessthan 20s
        	 tracker.trackEvent("AD", "less than 20s", "ad", time);
    		 
    	 }else if(action2 == 2){//morethan 20s
    		 if(action3 == 1){//say yes
    			 tracker.trackEvent("AD", "greater than 20s", "say yes", time);
    		 }else if(action3 == 2){//say no
    			 tracker.trackEvent("AD", "greater than 20s", "say no", time);
    		 }
    	 }
    	 
     break;
     
     
     
     case FAKE_TEXT:
         tracker.trackEvent("FAKE_TEXT",  "fake text", "fake text", 0L);
     break;
     
     
     
     case TELE_FUN:
    	 if(action2 == 1){//send
    		 
    		 if(action3==1){//send 1
    			 tracker.trackEvent("TELE_FUN",  "send", "1", 0L);
    		 }else if(action3==2){//send 2
    			 tracker.trackEvent("TELE_FUN",  "send", "2", 0L);
    		 }else if(action3==3){//send 3
    			 tracker.trackEvent("TELE_FUN",  "send", "3", 0L);
    		 }else if(action3==4){//send 4
    			 tracker.trackEvent("TELE_FUN",  "send", "4", 0L);
    		 }else if(action3==5){//send more than 4
    			 System.out.println("hahahahahahah");
    			 tracker.trackEvent("TELE_FUN",  "send", "more than 4", 0L);
    		 }else if(action3==6){//recall
    			 tracker.trackEvent("TELE_FUN",  "send", "recall", 0L);
    		 }else if(action3==7){//invite friends
    			 tracker.trackEvent("TELE_FUN",  "send", "invite friends", 0L);
    		 }
    		 
    		 
    		 
    	 }else if(action2 == 2){//recv
    		 
    		 // Receive events always carry the same label, so only how many of them occur is
    		 // recorded.
    		 tracker.trackEvent("TELE_FUN",  "recv", "counter", 0L);
    	 }
     break;
     }
     
 }
 
 
 
}
