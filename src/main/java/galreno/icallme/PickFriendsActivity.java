/*
 * Lets the user pick Facebook friends. onCreate reads the two flags that populateParameters put in
 * the intent and sets single or multiple choice. It then asks Facebook asynchronously for the
 * signed-in user's friends and fills the list by name when they arrive. The done button maps
 * checked positions back to friends, which share the list's order, and stores them in the
 * application before returning RESULT_OK. Cancel returns RESULT_CANCELED and leaves the stored
 * selection as it was.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's Facebook friends to pick from. Done stores the picks in the
 * application and returns RESULT_OK; cancel returns RESULT_CANCELED with no selection.
 */
public class PickFriendsActivity extends Activity {

	/**
	 * Both extras default to true when absent, as onCreate reads them.
	 */
	private static final String MULTI_SELECT = "galreno.icallme.PickFriendsActivity.multiSelect";
	private static final String SHOW_TITLE_BAR = "galreno.icallme.PickFriendsActivity.showTitleBar";

	/**
	 * Empty until the friends request returns, so tapping done before then stores an empty
	 * selection. The list is replaced, not added to, when users arrive.
	 */
	private List<GraphUser> friends = new ArrayList<GraphUser>();
	private ArrayAdapter<String> adapter;
	private ListView listView;

	/**
	 * Only the signed-in user's friends can be listed, so userId (null for that user) is not
	 * kept.
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
		intent.putExtra(MULTI_SELECT, multiSelect);
		intent.putExtra(SHOW_TITLE_BAR, showTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why this check
		// comes first.
		if (!getIntent().getBooleanExtra(SHOW_TITLE_BAR, true))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick_friends);

		boolean multiSelect = getIntent().getBooleanExtra(MULTI_SELECT, true);
		// The row layout matches the choice mode, so each row shows a check box or a radio button.
		adapter = new ArrayAdapter<String>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice);
		listView = (ListView) findViewById(R.id.pick_friends_list);
		listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		Button done = (Button) findViewById(R.id.pick_friends_done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<GraphUser> selection = new ArrayList<GraphUser>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				// Position i in the list is friends.get(i), because the adapter was filled from
				// that same list in order.
				for (int i = 0; i < friends.size(); i++) {
					// Unchecked positions and positions never touched both read false.
					if (checked.get(i))
						selection.add(friends.get(i));
				}
				((IntegratingFacebookTutorialApplication) getApplication()).setSelectedUsers(selection);
				setResult(RESULT_OK);
				finish();
			}
		});
		Button cancel = (Button) findViewById(R.id.pick_friends_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Runs on the active session off the main thread. The callback fills the list when the
		// answer comes.
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				if (users != null) {
					friends = users;
					for (GraphUser user : users)
						adapter.add(user.getName());
				} else if (response.getError() != null) {
					Toast.makeText(PickFriendsActivity.this, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}).executeAsync();
	}
}
