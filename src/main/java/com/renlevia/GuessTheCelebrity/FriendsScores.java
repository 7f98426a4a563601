/*
 * Builds a friends' leaderboard from the Facebook Graph scores of the game's app and fills a
 * container with up to ten rows. The constructor triggers a fetch the first time. The async
 * callback parses each score, lets the Guess activity check invite rewards per entry, sorts the
 * entries, draws them and reports the current user's rank back. Later calls to
 * setScoreboardEntriesList reuse the cached list and only redraw. The cached list also answers
 * whether a friend already has a score.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsScores {

	private Guess parent;

	private ArrayList<ScoreboardEntry> scoreboardEntriesList = null;

	private LinearLayout scoreboardContainer;

	public FriendsScores(Guess context, LinearLayout scoreboardContainer) {
		this.scoreboardContainer = scoreboardContainer;
		setParent(context);
		setScoreboardEntriesList();
	}

	public void setParent(Guess context) {
		this.parent = context;
	}

	/**
	 * scoreboardEntriesList is assigned only in the fetch callback, so until that callback runs,
	 * each call starts a new request.
	 */
	public void setScoreboardEntriesList() {
		if (scoreboardEntriesList == null) {
			fetchScoreboardEntries();
		} else {
			populateScoreboard();
		}
	}

	private void fetchScoreboardEntries() {
		Session session = Session.getActiveSession();
		// Without an open session nothing is requested and the list stays null.
		if (session != null && session.isOpened()) {
			final ArrayList<ScoreboardEntry> scoreboardEntries = new ArrayList<ScoreboardEntry>();
			String currentUserAccessToken = session.getAccessToken();
			Bundle fbParams = new Bundle();
			fbParams.putString("access_token",  currentUserAccessToken);
			Request getScores = new Request(session, parent.getFBAppID() + "/scores", fbParams, HttpMethod.GET,
					new Request.Callback() {
				@Override
				public void onCompleted(Response responseObject) {
					if (responseObject != null) {
						if(responseObject.getGraphObject() != null) {
							JSONObject scores = responseObject.getGraphObject().getInnerJSONObject();
							if (scores != null) {
								JSONArray list;
								try {
									// A JSONException, for example an entry without a "user"
									// object, ends parsing at that entry; entries collected so far
									// are still sorted and shown.
									list = scores.getJSONArray("data");
									for (int i = 0; i < list.length(); i++) {
										JSONObject currentUser = list.getJSONObject(i);
										// The rank passed is the entry's 1-based place in the
										// response array, taken before sorting.
										ScoreboardEntry entry = getScoreboardEntry(currentUser, i+1);
										if (entry != null) {
											scoreboardEntries.add(entry);
											parent.checkAndRewardForFBFriendInvite(entry);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Sorts in the reverse of ScoreboardEntry's natural order.
							// getMyPosition and the ten-row limit both assume the top scores come
							// first.
							Comparator<ScoreboardEntry> c = Collections.reverseOrder(); 
							Collections.sort(scoreboardEntries, c);
							scoreboardEntriesList = scoreboardEntries;
							populateScoreboard();
							parent.setMyPosition(getMyPosition());
						}
					}
				}
			});
			getScores.executeAsync();
		}
	}

	private ScoreboardEntry getScoreboardEntry(JSONObject currentUser, int rank) throws JSONException {

		if (currentUser != null) {
			JSONObject user = currentUser.getJSONObject("user");
			if(user != null) {

				// optString gives an empty string, not null, for a missing key. A missing or empty
				// score leaves userScore at -1, and the entry is dropped.
				String userID = user.optString("id"); 
				String userName = user.optString("name");
				String fetchedScoreAsString = currentUser.optString("score");
				int userScore = -1;
				if (fetchedScoreAsString != null && fetchedScoreAsString.length() > 0) {
					userScore = Integer.parseInt(fetchedScoreAsString); 
				}

				if (userID != null && userName != null && userScore >= 0) {
					return new ScoreboardEntry(userID, userName, userScore, rank);
				}
			}
		}
		return null;
	}

	private void populateScoreboard() {
		if (scoreboardContainer != null) {
			// Clearing first keeps a redraw from stacking rows on top of earlier ones.
			scoreboardContainer.removeAllViews();
			if (scoreboardEntriesList != null && !scoreboardEntriesList.isEmpty()) {
				int count = 1;
				for (ScoreboardEntry entry : scoreboardEntriesList) {
					// count starts at 1 and is bumped before each row, so only the first ten
					// sorted entries get rows.
					if (count <= 10) {
						count++;
						RelativeLayout buttonLayout = getFriendsScore(entry);
						scoreboardContainer.addView(buttonLayout);
					} else {
						// Only 10 entries needs to be shown, hence breaking out.
						break;
					}
				}
			}

		}
	}

	/**
	 * Returns the current user's competition rank, or 0 if the user is not in the list. Equal
	 * scores share a rank, and the next score skips past them. For scores 50, 40, 40, 30: 50 is
	 * rank 1, both 40s are rank 2, and 30 is rank 4 (uniqueRank 3 plus k 1 for the extra 40).
	 * Requires a non-null list sorted with the highest score first.
	 */
	public int getMyPosition() {
		int k = 0;
		int scoreForDuplicateRankCheck = -1;
		int uniqueRank = 1;
		for (ScoreboardEntry entry : scoreboardEntriesList) {
			if (entry.isCurrentUser()) {
				// A tie shares the rank of the score above; otherwise the ties above count too.
				return scoreForDuplicateRankCheck == entry.getScore() ? uniqueRank - 1 : uniqueRank + k;
			}
			// uniqueRank first absorbs the ties counted in k, then moves one past them. It
			// therefore holds one more than the rank of the latest distinct score, which is why a
			// tie returns uniqueRank - 1.
			if (scoreForDuplicateRankCheck != entry.getScore()) {
				uniqueRank = uniqueRank + k;
				k = 0;
				uniqueRank++;
				scoreForDuplicateRankCheck = entry.getScore();
			} else {
				k++;
			}
		}
		
		return 0;
	}

	private RelativeLayout getFriendsScore(ScoreboardEntry entry) {
		return getFriendsScore(entry.getId(), entry.getName(), entry.getScore(), entry.getRank());
	}

	/**
	 * Inflates one row, adds a profile picture for the user ID, and fills in the rank, name and
	 * score text.
	 */
	private RelativeLayout getFriendsScore(String userID, String userName, int score, String rank) {
		RelativeLayout scoreEntry = (RelativeLayout) parent.getLayoutInflater().inflate(R.layout.fbscoreentrry, null, false);

		LinearLayout pictureProfile = (LinearLayout) scoreEntry.findViewById(R.id.fbPicture);
		ProfilePictureView profilePictureView = new ProfilePictureView(getActivity());
		profilePictureView.setPresetSize(-1);
		profilePictureView.setProfileId(userID);
		pictureProfile.addView(profilePictureView);

		TextView txtRank = (TextView) scoreEntry.findViewById(R.id.fbRank);
		txtRank.setText(rank);
		TextView txtName = (TextView) scoreEntry.findViewById(R.id.fbName);
		txtName.setText(userName);
		TextView txtScore = (TextView) scoreEntry.findViewById(R.id.fbScore);
		txtScore.setText(String.valueOf(score));

		return scoreEntry;
	}

	private Context getActivity() {
		return parent.getBaseContext();
	}

	/**
	 * Returns false while no scores have been fetched. A friend is found only if they have their
	 * own scoreboard entry.
	 */
	public boolean hasFriendAlreadyInstalledTheGame(String fbFriendID) {
		if (scoreboardEntriesList != null) {
			for(ScoreboardEntry scoreboardEntry : scoreboardEntriesList) {
				if (scoreboardEntry.isSameId(fbFriendID)) {
					return true;
				}
			}
		}
		return false;
	}
}
