/*
 * Starts Parse, subscribes to the push channel and sets up Facebook sign-in each time the process
 * starts. It also keeps the friends list that PickFriendsActivity hands over, for other pages to
 * read.
 */
package galreno.icallme;

import android.app.Application;

import com.facebook.model.GraphUser;

import galreno.icallme.data.DataInitializer;
import galreno.icallme.segments.SegmentsInitializer;
import galreno.icallme.startup.StartupInitializer;

import java.util.List;

/**
 * The application; sets the backend going for every entry (MainPage's and Who Call You's) and
 * holds the friends last picked in PickFriendsActivity.
 */
public class IntegratingFacebookTutorialApplication extends Application {

	/**
	 * Null until a pick is stored. Each stored list replaces the one before.
	 */
	private List<GraphUser> selectedUsers;

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse is set up before the push subscription and the Facebook setup, because both of
		// those go through Parse.
		DataInitializer.initialize(this);
		SegmentsInitializer.initialize(this);
		StartupInitializer.initialize(this);
	}

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> users) {
		selectedUsers = users;
	}
}
