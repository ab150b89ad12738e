/*
 * Shows four high-score tables (day, week, month, personal) for one level. onCreate reads the
 * version, device id and level from the intent, sets titles and loading text, then starts
 * ScoreFetchTask. The task POSTs form-encoded fields on a background thread and returns the first
 * response line, or an error string. Back on the UI thread, renderScores parses that line as a
 * JSON array, fills the tables, then shows the bottom banner. A non-JSON result makes the
 * JSONArray constructor throw, so the tables keep their loading text and the banner stays hidden.
 */
package com.calritia.guesswhere.europe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoretableActivity extends Activity {
	int languageIndex;

	/**
	 * Table order used by every per-table array: 0 day, 1 week, 2 month, 3 personal records.
	 */
	final int rowCount = 4;
	/**
	 * HTML text of each table, rebuilt from empty on every renderScores call before lines are
	 * appended.
	 */
	String[] rowHtml = new String[rowCount];

	String deviceId;
	String appVersion;
	String selectedLevel;
	Handler handler = new Handler();

	TextView[] recordViews  = new TextView[rowCount];
	TextView[] titleViews   = new TextView[rowCount];
	TextView levelText;
	private AdView bottomBanner;
	private AdView topBanner;

	/**
	 * Bygger upp ScoreTable genom att analysera ett JSON-array som innehåller rekord.
	 */
	private void renderScores(String result) {
		try {
			JSONArray resultArray = new JSONArray(result);
			// Chosen per record from its "tu" field; a record with any other "tu" value keeps the
			// table of the previous record, or table 0 for the first.
			int rowIndex = 0;
			String[] maxUser  = new String[rowCount];
			String[] maxScore = new String[rowCount];
			int[]    maxSeq   = new int[rowCount];
			int[]    count    = new int[rowCount];
			String[][] user     = new String[rowCount][16];
			String[][] score    = new String[rowCount][16];
			JSONObject rec = null;

			// Nollställ
			for (int i=0;i<rowCount;i++) {
				rowHtml[i] = "";
				maxUser[i] = "";
				// -1 never equals a line number 1..15 and is not above 15, so a table with no
				// "_LR" record gets no highlighted or extra line.
				maxSeq[i] = -1;
				maxScore[i] = "0";
				count[i] = 0;
			}

			for (int i = 0 ;i < resultArray.length(); i++) {
				rec = resultArray.getJSONObject(i);
				boolean getsScorePrio = false;
				String u = rec.getString("username");
				String l = rec.getString("level");
				String s = rec.getString("score");
				String tu = rec.getString("tu");
				if (tu.equals("d"))
					rowIndex = 0;
				else if (tu.equals("w"))
					rowIndex = 1;
				else if (tu.equals("m"))
					rowIndex = 2;
				else if (tu.equals("myrecs"))
					rowIndex = 3;

				// "_LR"-posten bär spelarens eget rekord med placering
				if (l.equals(selectedLevel))
					getsScorePrio = false;
				else if (l.equals(selectedLevel+"_LR"))
					getsScorePrio = true;

				// The player's own entry is kept aside and not listed, and a later "_LR" record
				// for the same table overwrites an earlier one. Every other record, whatever its
				// level, is appended in array order.
				if (getsScorePrio) {
					maxUser[rowIndex] = u;
					maxScore[rowIndex] = s;
					maxSeq[rowIndex] = Integer.parseInt(rec.getString("seq"));
				}
				else {
					user[rowIndex][count[rowIndex]] = u;
					score[rowIndex][count[rowIndex]] = s;
					count[rowIndex]++;
				}
			}
            // Always emits 15 numbered lines per table, with blank name and score where fewer
            // records arrived. The loop is row-major so the four tables grow together. Example:
            // i=0 gives "1. " with the extra space, and i=9 gives "10." with none, so names start
            // in the same column.
            for (int i=0;i<15;i++) {
                for (int y=0; y<rowCount; y++) {
					String u = user[y][i];
					String s = score[y][i];

					if (u == null) u = "";
					if (s == null) s = "";

					// begin to generate line
					String sLine = i+1+".";
					if (i < 9)
						sLine = sLine + " ";

                    sLine = TextUtils.htmlEncode(GameData.padAndJoin(sLine+u,s,19,0,25));
                    // if score should be yellow

					if ((i+1) == maxSeq[y] || y == 3) {
                        sLine = "<font color=\"#FFFF00\">"+sLine+"</font>";
                    }
                    rowHtml[y]+= sLine+"<br/>";
                }
            }

            // add personal best scores at last rows if it is not plased in table
            for (int i=0;i<rowCount;i++) {
                if (maxSeq[i] > 15) {
                    rowHtml[i]+= "<font color=\"#FFFF00\">"+ TextUtils.htmlEncode(GameData.padAndJoin(maxSeq[i]+"."+maxUser[i],maxScore[i],19,0,25))+"</font>";
                }
            }

            for (int i=0; i<rowCount; i++) {
                recordViews[i].setText(GameData.toSpanned(rowHtml[i]));
            }


			// The bottom banner is only set up here, after scores have rendered. The emulator and
			// the listed device receive test ads.
			if (InfoActivity.adsRemoved)
				bottomBanner.setVisibility(View.GONE);
			else {
				// visa bottom banner
				AdRequest adReq = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// DEBUG:
				.addTestDevice("BF4A5773C8ED150BAAB6A2CF5C849954")
						.build();
				bottomBanner.loadAd(adReq);
				bottomBanner.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();


		}
	}


	/**
	 * Joins every key and value as key=value pairs separated by "&", URL-encoded as UTF-8, in the
	 * order obj.keys() yields them. Example: a=gweu and sl="x y" give "a=gweu&sl=x+y". Non-string
	 * values are sent through toString.
	 */
	public String buildQueryString(JSONObject obj) throws UnsupportedEncodingException, JSONException {
		StringBuilder query = new StringBuilder();
		boolean first = true;
		for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = obj.get(key);
			if (first) first = false;
			else query.append("&");
			query.append(URLEncoder.encode(key, "UTF-8"));
			query.append("=");
			query.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return query.toString();
	}

	public class ScoreFetchTask extends AsyncTask<String, Void, String> {
		/**
		 * Override this method to perform a computation on a background thread. The
		 * specified parameters are the parameters passed to {@link #execute}
		 * by the caller of this task.
		 * <p/>
		 * <p>This method can call {@link #publishProgress} to publish updates
		 * on the UI thread.
		 *
		 * @param params The parameters of the task.
		 * @return A result, defined by the subclass of this task.
		 * @see #onPreExecute()
		 * @see #onPostExecute
		 * @see #publishProgress
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				//Connect
				JSONObject postData = new JSONObject();
				// The "p" field is an MD5 of the app tag and a fixed salt, so it is the same for
				// every request from this build.
				postData.put("a","gweu");
				postData.put("d", deviceId);
				postData.put("v", appVersion);
				postData.put("sl", selectedLevel);
				postData.put("ld",InfoActivity.languageName);
				postData.put("c",InfoActivity.countryCode);
				postData.put("p",GameData.md5("gweu"+"|"+"YOUR_SECRET_SALT"));

				// The endpoint can be overridden through the scores.url system property; otherwise
				// the built-in address is used.
				HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(System.getProperty("scores.url", "http://scores.example/?r=score/get")).openConnection()));
				urlConnection.setReadTimeout(15000); 							/* 15 sekunder */
				urlConnection.setConnectTimeout(15000);							/* 15 sekunder */
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQueryString(postData));
				writer.flush();
				// Closing the writer finishes the request body before getResponseCode sends it and
				// waits for the reply.
				writer.close();
				os.close();

				// svaret
				int responseCode=urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					// svaret är en enda rad
					String line = in.readLine();
					if (line != null) {
						sb.append(line);
					}
					in.close();
					result = sb.toString();
				}
				else {
					// Error and exception results are plain text, not JSON, and end up in the
					// catch block of renderScores.
					result = "false : "+responseCode;
				}
			} catch(Exception e) {
				result = "Exception: "+e.getMessage();
			}
			return result;
		}

		protected void showResult(String result) {
			// Runs on the UI thread via onPostExecute, so renderScores can touch the views
			// directly.
			renderScores(result);
		}

		/**
		 * <p>Runs on the UI thread after {@link #doInBackground}. The
		 * specified result is the value returned by {@link #doInBackground}.</p>
		 * <p/>
		 * <p>This method won't be invoked if the task was cancelled.</p>
		 *
		 * @param result The result of the operation computed by {@link #doInBackground}.
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; every label array below is indexed by it.
		languageIndex = InfoActivity.languageIndex;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoretable);
		// hämta version, device id och level från intent
		Intent i = getIntent();
		this.appVersion = i.getStringExtra("VERSION_NAME");
		deviceId = i.getStringExtra("DEVICE_ID");
		this.selectedLevel = i.getStringExtra("SELECTED_LEVEL");
		this.recordViews[0] = (TextView)findViewById(R.id.tvRecordTableDayN);
		this.recordViews[1] = (TextView)findViewById(R.id.tvRecordTableWeekN);
		this.recordViews[2] = (TextView)findViewById(R.id.tvRecordTableMonthN);
		this.recordViews[3] = (TextView)findViewById(R.id.tvRecordTablePersonalN);

		titleViews[0]  = (TextView)findViewById(R.id.tvScoretableTitle1);
		titleViews[1]  = (TextView)findViewById(R.id.tvScoretableTitle2);
		titleViews[2]  = (TextView)findViewById(R.id.tvScoretableTitle3);
		titleViews[3]  = (TextView)findViewById(R.id.tvScoretableTitle4);

        titleViews[0].setText(GameData.dailyBestScoresLabels[languageIndex]);
        titleViews[1].setText(GameData.weekBestLabels[languageIndex]);
        titleViews[2].setText(GameData.monthBestLabels[languageIndex]);
        titleViews[3].setText(GameData.myBestLabels[languageIndex]);

		levelText  = (TextView)findViewById(R.id.tvScoreDetailLevel);

		// selectedLevel must appear in GameData.modeKeys, since its position picks the level
		// label.
		int selectedIndex = Arrays.asList(GameData.modeKeys).indexOf(this.selectedLevel);

		levelText.setText(GameData.modeLabels[selectedIndex][languageIndex]);

		Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "Schoolbell.ttf");
		Typeface tableTypeface = Typeface.createFromAsset(getAssets(), "DejaVuSansMono.ttf");

		// typsnitt och laddningstext för tabellerna
		for (int ii=0;ii<rowCount;ii++) {
			recordViews[ii].setTypeface(tableTypeface);
			// The loading text stays visible until a JSON reply replaces it.
			recordViews[ii].setText(GameData.loadingTexts[languageIndex]);
			titleViews[ii].setTypeface(titleTypeface);
		}

		levelText.setTypeface(titleTypeface);

		// skicka ett get RECORD + get MYRECORDS request
		new ScoreFetchTask().execute("score_get");


        // Both banners are looked up after the task starts. That still works because onPostExecute
        // only runs on the UI thread after onCreate returns, so bottomBanner is set before
        // renderScores uses it.
        topBanner = (AdView)this.findViewById(R.id.admobBannerScoretable1);
        bottomBanner = (AdView)this.findViewById(R.id.admobBannerScoretable2);

        // Ads
        if (InfoActivity.adsRemoved) {
            topBanner.setVisibility(View.GONE);
            bottomBanner.setVisibility(View.GONE);
        }
        else {
            AdRequest adReq = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    // DEBUG:
                    .addTestDevice("BF4A5773C8ED150BAAB6A2CF5C849954")
                    .build();
            topBanner.loadAd(adReq);
        }
	}

	@Override
	protected void onDestroy() {
		// Both banners are released before the activity itself is torn down.
		topBanner.destroy();
		bottomBanner.destroy();
		super.onDestroy();
	}

}
