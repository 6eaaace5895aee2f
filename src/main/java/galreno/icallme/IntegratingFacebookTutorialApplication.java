package galreno.icallme;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The application; holds the friends last picked in PickFriendsActivity.
 */
public class IntegratingFacebookTutorialApplication extends Application {

	private List<GraphUser> selectedUsers;

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> users) {
		selectedUsers = users;
	}
}
