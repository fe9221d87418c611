package com.solrerio.siaranku.com.activities;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.priberio.player.widget.media.IjkVideoView;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassChat;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import de.tavendo.autobahn.WebSocketConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StreamS extends AppCompatActivity implements View.OnClickListener,
																AdapterView.OnItemClickListener,
																TextView.OnEditorActionListener,
																MediaPlayer.OnPreparedListener,
																MediaPlayer.OnErrorListener,
																IMediaPlayer.OnPreparedListener,
																IMediaPlayer.OnErrorListener,
																View.OnTouchListener,
																ViewPager.OnPageChangeListener {

	final String TAG = getClass().getSimpleName();
	Context context;
	Activity activity;
	Resources ress;

	SiarankuConfiguration config;
	SiarankuUser userSession;
	String params;
	Handler handler;
	Handler handler2;
	Timer refresh;


	//class chat model
	ClassChat chatParser;

	//class gift model
	ClassGift gft;

	//class req model
	ClassRq rq;

	//class bot model
	ClassViewer vwr;

	//class vipListener model
	ClassVipListener vpl;

	//class spender model
	ClassSpender spd;

	//class room model
	ClassRoom room;

	IjkVideoView vdPlayer;
	VideoView vdPlayerBu;
	WebSocketConnection wsInstance;


	WebView chatArea;

	TextView tvGftCn;

	boolean isVdPrepared;
	boolean isVdError;
	View vdPlayerWait;
	String md5Token;

	RelativeLayout loader;
	Runnable dismissLoader;

	private void startPrevNextHost(String bcid, String act) {
		loader.setVisibility(View.VISIBLE);
		params = "{\"mode\":\""+ress.getString(R.string.mode_a37)+"\",\"sid\":\""+config.getSd()+"\",\"uid\":\""+userSession.getUsID()+"\",\"token\":\""+userSession.getUsTN()+"\",\"lang\":\""+config.getLang()+"\",\"bc_id\":\""+bcid+"\",\"action\":\""+act+"\"}";

		Log.d(TAG, "startPrevNextHost: params : "+params);

		HttpPole.post(context, ress.getString(R.string.bau), params)
					.responseHandler(new HttpPoleHandler() {
						@Override
						public void onPoleSuccess(String result) {
							Log.d(TAG, "onPoleSuccess: getBcInfo : " + result);

							// Teardown runs for every successful response, before the result code
							// is read. A cancelled Timer cannot schedule again, so refresh must be
							// a new Timer before reuse.
							refresh.cancel();

							vdPlayer.stopPlayback();
							wsInstance.disconnect();
							chatArea.setVisibility(View.INVISIBLE);
							vdPlayerWait.setVisibility(View.VISIBLE);

							// Cleared so sendChatToWs and sendGiftToWs send an empty token until a
							// new one is set.
							md5Token = "";

							try {
								final JSONObject obj = new JSONObject(result);

								switch (obj.optInt(ress.getString(R.string.arp_ress))){
									case 0:
										// Only result 0 hides the loader in this handler; failures
										// hide it through dismissLoader after 500 ms.
										loader.setVisibility(View.GONE);
										Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
										if (obj.optInt(ress.getString(R.string.arp_ec)) != -1) {
											switch (obj.optInt(ress.getString(R.string.arp_ec))) {
												// Error code -2 opens the app rating flow after the
												// toast.
												case -2:
													OpenAppRate.open(activity);
												break;
											}
										}

									break;

									case 1:
										room.parse(
											obj.getJSONObject(ress.getString(R.string.er_nm1)),
											obj.getJSONObject(ress.getString(R.string.er_nm4)),
											obj.getJSONObject(ress.getString(R.string.er_nm5))
										);

										rq.parse(obj.getJSONObject(ress.getString(R.string.rq_nme)).getJSONArray(ress.getString(R.string.rq_lrq)));

										Log.d(TAG, "room name : "+room.getNme());
										Log.d(TAG, "room name : "+room.getId());
										Log.d(TAG, "room name : "+room.getBnStt());
										Log.d(TAG, "room name : "+room.getOlSt());
										Log.d(TAG, "room name : "+room.getWs());
										Log.d(TAG, "room name : "+room.getAlias());
										Log.d(TAG, "room name : "+room.getDesc());
										Log.d(TAG, "room name : "+room.getGd());
										Log.d(TAG, "room name : "+room.getNextPc());
										Log.d(TAG, "room name : "+room.getPrevPc());
										Log.d(TAG, "room is follow: "+room.getIsFLW());
										Log.d(TAG, "List hot seat : "+vpl.getListBVips().size());
										Log.d(TAG, "List bot : "+vwr.getListVws().size());
										Log.d(TAG, "usr name, id ec : "+room.getUsrNme()+", "+room.getUsrIdEc());
										Log.d(TAG, "shr ttl, shr txt : "+room.getShrTtl()+", "+room.getShrTxt());
										Log.d(TAG, "spd D : "+spd.getListSpenderD().size());
										Log.d(TAG, "spd W : "+spd.getListSpenderW().size());
										Log.d(TAG, "spd M : "+spd.getListSpenderM().size());
										Log.d(TAG, "spd A : "+spd.getListSpenderA().size());
										Log.d(TAG, "list req : "+rq.getListReqs().size());

										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// The rebuild waits 3500 ms. Any getJSONObject below
												// that finds no key throws JSONException, and the
												// steps after it are skipped.
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														try {
															// Prev and next images are fetched off the UI
															// thread, using the same image base URL.
															new GetImgByte().execute(config.getImgBcUrl()+room.getPrevPc(), config.getImgBcUrl()+room.getNextPc());

															updateSpender(obj.getJSONObject(ress.getString(R.string.er_nm6)));
															updateBot(obj.getJSONObject(ress.getString(R.string.er_nm3)).getJSONArray(ress.getString(R.string.er_dt3)));

															updateVpl(
																obj.getJSONObject(ress.getString(R.string.er_nm2)).getJSONArray(ress.getString(R.string.er_dt12))
															);

															initReq(null);
															initReq(null);
															initTimerChatArea();
															// Video and chat areas are initialised before
															// runToogleVidType chooses the player.
															initVdArea();
															initChatArea();


															runToogleVidType();

															final Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

															animOut.setAnimationListener(new Animation.AnimationListener() {
																@Override
																public void onAnimationStart(Animation animation) {

																}
																@Override
																public void onAnimationEnd(Animation animation) {

																}
																@Override
																public void onAnimationRepeat(Animation animation) {

																}
															});



														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}, 3500);

												handler2.postDelayed(new Runnable() {
													@Override
													public void run() {

													}
												}, 4500);

											}
										});
									break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						@Override
						public void onPoleFailed(String error) {
								handler.postDelayed(dismissLoader, 500);
							}
						});

		}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call its completion
	 * listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isVdError = true;
	return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!vdPlayerBu.isPlaying()) {
		}

		// The backup player is started on every prepare, and only then is it marked prepared.
		vdPlayerBu.start();
		isVdPrepared = true;
		}

		class GetImgByte extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... params) {
				Log.d(TAG, "doInBackground: params0 : "+params[0]);
				Log.d(TAG, "doInBackground: params1 : "+params[1]);
				// Downloads run one after the other. Either result is null when its URL is
				// malformed or the read fails.
				imgBytes1 = getByteFromUrl(params[0]);
				imgBytes2 = getByteFromUrl(params[1]);
			return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				Log.d(TAG, "onPostExecute: imgBytes : "+imgBytes1);
				Log.d(TAG, "onPostExecute: imgBytes : "+imgBytes2);

				// Both flags are set even when a download returned null.
				isPrevFin = true;
				isNextFin = true;
			}
		}

	boolean isGiftShow;

	void sendGift(String sid, String uname, String gqty, String giftId, String gname, String msg, String koin){
		Log.d(TAG, "sendGift: gname : "+gname);

		// The src is escaped here, so GiftMessage must not escape this payload again.
		final String payload = "<img class=\"chat-image-gift\" src=\""+escapeChatText(config.getImgGUrl()+giftId)+"\"\\>";

		Log.d("SiaranAct", "after edit payload : "+payload);

		for (ClassGift item : gft.getListGifts()) {
			// Integer.parseInt throws NumberFormatException on a non-numeric coin value. Only the
			// first matching gift is checked, and a price of 1000 or more also shows the large
			// image (id + "L").
			if (item.getId().equals(giftId) && Integer.parseInt(item.getCoin()) >= 1000) {
				Log.d(TAG, "sendGift : harga gift "+item.getCoin());
				runShowLargeGift(config.getImgGUrl()+giftId+"L");
				break;
			}
		}

		GiftMessage(sid, uname, gqty, gname, payload, koin, giftId);
		Log.d("GIFTPOPUP","sendGift: uname : "+uname+", sid : "+sid+", quantity : "+gqty+", gift ID : "+giftId);
		runGiftPopUp(uname, gname, sid, gqty,giftId);
	}

	void hotSeatMessage(String time, String uname, String msg){
		// The name is upper-cased before escaping.
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatVip\">"
			+ "<span class=\"hotseat\"> "+escapeChatText(uname.toUpperCase())+" menempati VIP Listener dengan "+escapeChatText(msg)+" koin </span>"
			+ "</div>')");
	}

	void visitorMessage(String time, String uname, String msg){
		Log.d(TAG, "visitorMessage: "+msg);
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatVisitor\">"
			+ "<tr>"
			+ "<td>"
			+ "<span class=\"namapenonton\"> "+escapeChatText(uname)+"</span>"
			+ "<span class=\"pesanpenonton\"> : "+escapeChatText(msg)+"</span>"
			+ "</tr>"
			+ "</td>"
			+ "</div>')");
	}

	void visitorKeongChat(String time, String uname, String toUser, String toMsg){
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatVisitor\">"
			+ "<span class=\"namapenonton\"> "+escapeChatText(uname)+"</span>"
			+ "<span class=\"pesanpenonton\"> to </span>"
			+ "<span class=\"touser\">"+escapeChatText(toUser)+"</span>"
			+ "<span class=\"pesanpenonton\"> : "+escapeChatText(toMsg)+"</span>"
			+ "</div>')");
	}

	void hostKeongChat(String time, String hname, String toUser, String toMsg){
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatHost\">"
			+ "<span class=\"namahost\"> "+escapeChatText(hname)+"</span>"
			+ "<span class=\"pesanpenonton\"> to </span>"
			+ "<span class=\"touser\">"+escapeChatText(toUser)+" : </span>"
			+ "<span class=\"pesanpenonton\">"+escapeChatText(toMsg)+"</span>"
			+ "</div>')");
	}

	void hostMessage(String time, String hname, String msg){
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatHost\">"
			+ "<span class=\"namahost\"> "+escapeChatText(hname)+" : </span>"
			+ "<span class=\"pesanhost\">"+escapeChatText(msg)+"</span>"
			+ "</div>')");
	}

	void GiftMessage(String sid, String uname, String gQty, String gName, String msg, String koin, String giftId){
		Log.d("SiaranAct", "on gift message, uname : "+uname);

		// The coin label and the session coin change only when the gift's sid equals this room's
		// encoded user id.
		if (room.getUsrIdEc().equals(chatParser.getSid())) {
			tvGftCn.setText(chatParser.getCoin());
			userSession.setUsCN(chatParser.getCoin());
		}

		// msg goes in without escaping; sendGift passes it an img tag whose URL it has already
		// escaped.
		chatArea.loadUrl("javascript:tambahChat('<div></div>"
			+ "<div class=\"borderChatVisitor\">"
			+ "<span class=\"namapenonton\"> "+escapeChatText(uname)+" memberikan "+escapeChatText(gName)+"</span>"
			+ " <span class=\"pesanpenonton\">"+msg+" x"+escapeChatText(gQty)+" </span>"
			+ "</div>')");

	}

	/**
	 * Makes user text fit inside the single-quoted JavaScript string of a javascript: URL.
	 * String.valueOf turns null into "null", so null never throws. htmlEncode escapes <, >, &, '
	 * and ", so a quote cannot end the string. Backslash and % are replaced afterwards because
	 * they would otherwise start a JS escape or URL percent-decoding. For example, "50% a\b"
	 * becomes "50&#37; a&#92;b". Doing the replaces first would let htmlEncode turn their & into
	 * &amp;.
	 */
	private String escapeChatText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text))
			.replace("\\", "&#92;")
			.replace("%", "&#37;");
	}

	void sendChatToWs(String msg){
		// ws_g_message is sent with a space before msg.
		wsInstance.sendTextMessage("{\n" +
		                           "\t\"ws_g_action\": \"1\",\n" +
		                           "\t\"ws_g_message\": \" "+msg+"\",\n" +
		                           "\t\"ws_g_tkn\": \""+md5Token+"\"\n" +
		                           "}");

	}

	void sendGiftToWs(String giftId, String giftQty){
		wsInstance.sendTextMessage("{\n" +
		                           "\t\"ws_g_action\": \"2\",\n" +
		                           "\t\"ws_g_message\": \""+giftId+"\",\n" +
		                           "\t\"ws_g_qty\": \""+giftQty+"\",\n" +
		                           "\t\"ws_g_tkn\": \""+md5Token+"\"\n" +
		                           "}");

	}

	void refreshCoin(){
		params = "{\"mode\":\""+ress.getString(R.string.mode_a19)+"\",\"sid\":\""+config.getSd()+"\",\"uid\":\""+userSession.getUsID()+"\",\"token\":\""+userSession.getUsTN()+"\",\"lang\":\""+config.getLang()+"\"}";
			HttpPole.post(context, ress.getString(R.string.bau), params)
			        .responseHandler(new HttpPoleHandler() {
				        @Override
				        public void onPoleSuccess(String result) {
					        try {
						        JSONObject obj = new JSONObject(result);

						        // Updates only the label, not the session coin; failures leave it
						        // unchanged.
						        if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
							        tvGftCn.setText(obj.optString(ress.getString(R.string.gft_cn)));
						        }

					        } catch (JSONException e) {
						        e.printStackTrace();
					        }
				        }

				        @Override
				        public void onPoleFailed(String error) {

				        }
			        });
		}

	void scrollChatView(){
		// A large y value scrolls to the end of the chat content.
		chatArea.scrollTo(0, 99999999);
	}

	/**
	 * Both parseInt calls throw on non-numeric input. The session coin only gates the check; the
	 * amount compared comes from the label text. Example: price 250, qty 2 needs at least 500
	 * coins and sets isGiftShow, since 250 > 200. isGiftShow is left unchanged when coins fall
	 * short.
	 */
	boolean checkCoin(String gHarga, String qty){
		boolean isEnough = false;
		int harga = Integer.parseInt(gHarga);
		int jumlah = Integer.parseInt(qty);
		if (!userSession.getUsCN().equals("")) {
			int coinUser = Integer.parseInt(tvGftCn.getText().toString());
			if (coinUser >= harga*jumlah) {
				if (harga > 200) { isGiftShow = true; }
				else { isGiftShow = false; }
				isEnough = true;
			}
		}

		return isEnough;
	}

	void refreshReq(){

		Log.d(TAG, "refreshReq: start");

		params = "{\"mode\":\""+ress.getString(R.string.mode_a11)+"\",\"sid\":\""+config.getSd()+"\",\"uid\":\""+userSession.getUsID()+"\",\"token\":\""+userSession.getUsTN()+"\",\"bc_id\":\""+room.getId()+"\",\"lang\":\""+config.getLang()+"\"}";
		HttpPole.post(context, ress.getString(R.string.bau), params)
				.responseHandler(new HttpPoleHandler() {
					@Override
					public void onPoleSuccess(String result) {
						Log.d(TAG, "onPoleSuccess: get request : "+result);

						try{
							final JSONObject obj = new JSONObject(result);

							if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
								rq.setContext(context);
								rq.parse(obj.getJSONObject(ress.getString(R.string.rq_nme)).getJSONArray(ress.getString(R.string.rq_lrq)));
								Log.d(TAG, "onPoleSuccess: list req : "+rq.getListReqs());

								// Label and session coin are set from the same field so
								// checkCoin's gate and amount agree.
								tvGftCn.setText(obj.getJSONObject(ress.getString(R.string.er_nm4)).optString(ress.getString(R.string.gft_cn)));
								userSession.setUsCN(obj.getJSONObject(ress.getString(R.string.er_nm4)).optString(ress.getString(R.string.gft_cn)));
								initReq(null);
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPoleFailed(String error) {

					}
				});
	}

	/**
	 * Returns null on a malformed URL or any IOException. The 500-byte buffer grows as needed.
	 * Logging a byte[] prints its identity, not its contents.
	 */
	private byte[] getByteFromUrl(String url) {
		URL urlImg;
		try {
			urlImg = new URL(url);
			URLConnection ucon = urlImg.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayOutputStream baf = new ByteArrayOutputStream(500);
			int current = 0;
			// read() returns -1 only at end of stream; bytes are copied one at a time through the
			// buffer.
			while ((current = bis.read()) != -1) {
				baf.write((byte) current);
			}
			Log.d(TAG, "getByteFromUrl: byte : "+baf.toByteArray());
		return baf.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	return null;
	}

	}
