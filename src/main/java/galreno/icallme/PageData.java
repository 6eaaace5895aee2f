/*
 * Static id and name fields shared across classes; MyCustomReceiver sets sendByWhoId.
 */
package galreno.icallme;

public class PageData {
	
static String facebookId;
static String facebookName;
static String sendToWhoId;
static String sendByWhoId;


}
