/*
 * Shows the company address book stored in the local database, lets the user filter it by typing,
 * and synchronizes it with the server. Sync starts on its own at launch only over Wi-Fi. From the
 * refresh button or the empty-state handler it runs at once on Wi-Fi and asks for confirmation on
 * other networks. A successful reply with a non-empty person list goes to SaveTask, which replaces
 * the stored rows off the UI thread and then refreshes the adapter. Tapping a row records its
 * position in clickPos and opens a detail dialog; the share, email and photo handlers read that
 * position to find the person.
 */
package cn.calrilia.check;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.check.bean.Person;
import cn.calrilia.check.bean.Update_Addr_List_Response;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.PersonDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.http.MyVolley;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.view.AddressBookAdapter;
import cn.calrilia.check.view.PersonDialogListAdapter;
import cn.calrilia.check.view.PersonDialogTelListAdapter;
import cn.woozzu.android.widget.IndexableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddressBookActivity extends BaseActivity implements HttpHelper,AdapterView.OnItemClickListener,TextWatcher,Animation.AnimationListener{
	
	private static final String tag = "AddressBookActivity";
	
	private EditText searchview = null;
	private TextView updateNotify = null;
	private IndexableListView address_list = null;
	private RelativeLayout nobody = null;
	
	/**
	 * Kept equal to the list the adapter shows, so click positions map straight to Person objects.
	 * It is replaced by search results and by a completed sync.
	 */
	private List<Person> list = null;
	private AddressBookAdapter adapter = null;
	private PersonDao dao = null;
	/**
	 * Position of the person whose detail dialog is open, -1 when none; the share, email and photo
	 * handlers index list with it.
	 */
	private int clickPos = -1;
	private ImageLoader imgLoader = null;
	/**
	 * mIsTitleHide tracks whether the search bar is hidden or being hidden. mIsAnim is true while
	 * a search bar animation runs and blocks starting another until onAnimationEnd.
	 */
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;
	private Animation animShow = null;
	private Animation animHide = null;
	private RelativeLayout search_layout = null;
	private RelativeLayout list_layout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);
		initView();
		
		imgLoader = MyVolley.getImageLoader();
		
		// Without a network only a toast is shown; on mobile data nothing is synced automatically,
		// only on Wi-Fi.
		if(!App.getInstance().isNetEnable()){
			showToast(R.color.theme_red, R.string.neterror1);
		}else{
			if(App.getInstance().isWifiEnable()){
				updateAddressList();
			}
		}
	}
	
	public void initView(){
		super.initView();
		
		btn_back.setVisibility(View.GONE);
		titlebartext.setText(R.string.addressbook);
		
		nobody = (RelativeLayout) findViewById(R.id.nobody);
		searchview = (EditText) findViewById(R.id.searchview);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		list_layout = (RelativeLayout) findViewById(R.id.list_layout);
		
		updateNotify = (TextView) findViewById(R.id.icon_message_notify);
		
		initAnim();
		
		dao = new PersonDao();
		list = dao.getPersonList();
		adapter = new AddressBookAdapter(this,list,perferUtil);
		address_list = (IndexableListView) findViewById(R.id.address_list);
		address_list.setAdapter(adapter);
		address_list.setOnItemClickListener(this);
		address_list.setFastScrollEnabled(true);
		address_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Starts at 0, so the first scroll away from the top counts as moving down.
			private int oldFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//do nothing
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Moving down the list, for example from first visible row 3 to 5, hides the
				// search bar; moving back up, 5 to 2, shows it again. The flag is flipped as soon
				// as the animation starts. Nothing happens while an animation is running or when
				// the bar is already in the wanted state.
				if (firstVisibleItem > oldFirstVisibleItem) {
					if(!mIsTitleHide && !mIsAnim){
						search_layout.startAnimation(animShow);
						mIsAnim = true;
						mIsTitleHide = !mIsTitleHide;
					}
				}
				if (firstVisibleItem < oldFirstVisibleItem) {
					if(mIsTitleHide && !mIsAnim){
						search_layout.startAnimation(animHide);
						mIsAnim = true;
						mIsTitleHide = !mIsTitleHide;
					}
					
				}
				oldFirstVisibleItem = firstVisibleItem;
			}
		});
		
		// With no stored persons, the empty-state view is shown in place of the search bar and
		// list.
		if(list != null && list.size() > 0){
			nobody.setVisibility(View.GONE);
			search_layout.setVisibility(View.VISIBLE);
			list_layout.setVisibility(View.VISIBLE);
		}else{
			nobody.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
			list_layout.setVisibility(View.GONE);
		}
		
		searchview.addTextChangedListener(this);
	}
	
	private void initAnim() {
		animShow = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		animShow.setAnimationListener(this);
		animHide = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
		animHide.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only a finished hide removes the search bar from layout; a finished show leaves it
		// visible from onAnimationStart.
		if(mIsTitleHide){
			search_layout.setVisibility(View.GONE);
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The bar must be visible for either animation to be seen. mIsTitleHide was flipped right
		// after startAnimation, so here it names the state being entered. Hiding clears the list's
		// margins; showing zeroes the top and bottom margins of the bar and the list while keeping
		// the bar's side margins.
		search_layout.setVisibility(View.VISIBLE);
		if(mIsTitleHide){
			RelativeLayout.LayoutParams lp =
		            (RelativeLayout.LayoutParams)list_layout.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			list_layout.setLayoutParams(lp);
		}else{
			RelativeLayout.LayoutParams lp =
		            (RelativeLayout.LayoutParams)search_layout.getLayoutParams();
			lp.setMargins(lp.leftMargin, 0, lp.rightMargin, 0);
			search_layout.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lp1 =
		            (RelativeLayout.LayoutParams)list_layout.getLayoutParams();
			lp1.setMargins(lp.leftMargin, 0, lp.rightMargin, 0);
			list_layout.setLayoutParams(lp1);
		}
		
	}
	
	/**
	 * No network gives a toast and Wi-Fi syncs at once; on other networks a dialog asks first, and
	 * dismissing it does nothing. The isFinishing check keeps the dialog off a closing activity.
	 */
	public void nobody_click(View v){
		if(!App.getInstance().isNetEnable()){
			showToast(R.color.theme_red, R.string.neterror1);
		}else{
			if(!isFinishing()){
				if(App.getInstance().isWifiEnable()){
					updateAddressList();
				}else{
					App.getInstance().showTwoButtonDialog(AddressBookActivity.this, getString(R.string.wifi_unable), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateAddressList();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * Synchronizes the address book with the server.
	 * @param v
	 */
	public void morebtnclick(View v){
		if(!App.getInstance().isNetEnable()){
			showToast(R.color.theme_red, R.string.neterror1);
		}else{
			if(!isFinishing()){
				if(App.getInstance().isWifiEnable()){
					updateAddressList();
					// Only this direct Wi-Fi path rotates the button; a sync confirmed through the
					// dialog does not.
					rotateButton(v);
				}else{
					App.getInstance().showTwoButtonDialog(AddressBookActivity.this, getString(R.string.wifi_unable), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateAddressList();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Builds the sync URL from: app version code, IMEI, user id, company id, verify code, the
	 * stored address-list version, and a fixed download_image flag of 1. They go in the order the
	 * format string expects. A stored user is needed, since its fields are read without a check.
	 * The sync toast appears only when sendGetRequest returns true.
	 */
	private void updateAddressList(){
		int app_version_code = App.getInstance().getVersionCode();
		String phone_imei = getIMEI();
		User user = getUserInfo();
		String android_phone_verificationCode = App.getInstance().getVerfiyCode();
		int expdatetime = Update_Addr_List_Response.getAdd_List_Version(perferUtil);
		int download_image = 1;
		String tmpUrl = NativeUtil.getUrl(Const.URL_update_addr_list);
		Object[] args = new Object[] { app_version_code,phone_imei,user.user_id,user.company_id,android_phone_verificationCode,expdatetime,download_image};
		String url = String.format(tmpUrl, args);
		if(sendGetRequest(url, this)){
			showProgressToast(R.string.sync, R.color.theme_green);
		}
	}

	@Override
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressToast();
				showErrorToast(error);
				error.printStackTrace();
			}
		};
	}

	/**
	 * Replaces the stored persons with the server's list off the UI thread. doInBackground clears
	 * the table, saves the response and reads the rows back. Any exception leaves saved null,
	 * which onPostExecute reports as a failed sync; the Integer result is not read.
	 */
	private class SaveTask extends AsyncTask<String, Integer, Integer>{

		Update_Addr_List_Response responseObj = null;
		// The saved list, handed to the screen on the UI thread; null if saving failed.
		List<Person> saved = null;
		public SaveTask(Update_Addr_List_Response responseObj) {
			super();
			this.responseObj = responseObj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressToast(R.string.refreshing, R.color.theme_green);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Rows are deleted before saving, so the read-back returns only what this response
				// saved.
				dao.deleteAll();
				responseObj.saveAddress(perferUtil);
				saved = dao.getPersonList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			cancelProgressToast();
			if (saved == null) {
				showToast(R.color.theme_red, R.string.addressbook_sync_fail);
				return;
			}
			// Success shows the list views even if the screen started in the empty state. The
			// adapter gets the full stored list whatever the search box holds.
			list = saved;
			nobody.setVisibility(View.GONE);
			search_layout.setVisibility(View.VISIBLE);
			list_layout.setVisibility(View.VISIBLE);
			adapter.setList(list);
			showToast(R.color.theme_green, R.string.addressbook_sync_success);
		}
		
	}
	
	@Override
	public Response.Listener<String> reqSuccessListener() {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyLog.i(tag, "response="+response);
				cancelProgressToast();
				// An empty reply only clears the progress toast. Code 0 refreshes the verify code;
				// a non-empty persons list goes to SaveTask, while an empty one is reported as
				// already up to date.
				if (!Update_Addr_List_Response.isEmpty(response)) {
					final Update_Addr_List_Response responseObj = Update_Addr_List_Response
							.getInstance(response);
					if (responseObj.code == 0) {
						App.getInstance().setVerfiyCode();
						if(responseObj.persons != null && responseObj.persons.size() >0){
							SaveTask task = new SaveTask(responseObj);
							task.execute();
						}else{
							showToast(R.color.theme_green, R.string.addressbook_alread_last_version);
						}
					} else {
						showToast(R.color.theme_red, responseObj.getErrorResId());
					}
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> viewParent, View view, int position,
			long id) {
		// position indexes list directly; this holds because onTextChanged and SaveTask always
		// update list and the adapter together.
		clickPos = position;
		Person p = list.get(position);
		showPersonDetailDialog(p);
		
	}

	private void showPersonDetailDialog(Person p) {
		View view = LayoutInflater.from(this).inflate(R.layout.person_detail_dialog, null);
		setupDialogView(view,p);
		Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.setTitle(p.name);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reset so a stale position is not reused after the dialog closes.
				clickPos = -1;
			}
		});
		dialog.show();
	}

	private void setupDialogView(View view,Person p) {
		NetworkImageView dialog_user_photo = (NetworkImageView) view.findViewById(R.id.dialog_user_photo);
		TextView dialog_user_name = (TextView) view.findViewById(R.id.dialog_user_name);
		TextView dialog_user_email = (TextView) view.findViewById(R.id.dialog_user_email);
		TextView dialog_user_department = (TextView) view.findViewById(R.id.dialog_user_department);
		ListView dialog_user_info = (ListView) view.findViewById(R.id.dialog_user_info);
		ListView dialog_user_tel_info = (ListView) view.findViewById(R.id.dialog_user_tel_info);
		RelativeLayout mail_layout = (RelativeLayout) view.findViewById(R.id.mail_layout);
		
		// The photo URL depends on the current user as well as the person; the default drawable
		// shows until the image loads.
		String url = p.getImageUrl(getUserInfo());
		dialog_user_photo.setDefaultImageResId(R.drawable.cell_user_photo);
		dialog_user_photo.setImageUrl(url, imgLoader);
		
		dialog_user_name.setText(p.name);
		dialog_user_department.setText(p.department);
		// A null or empty email hides the whole mail row, and an empty phone list hides its list
		// view.
		if(p.email != null && !"".equals(p.email)){
			dialog_user_email.setText(p.email);
		}else{
			mail_layout.setVisibility(View.GONE);
		}
				
		PersonDialogListAdapter detailAdapter = new PersonDialogListAdapter(this,p.getInfoList());
		dialog_user_info.setAdapter(detailAdapter);
		
		List<String> telList = p.getTelInfoList();
		if(telList != null && telList.size()>0){
			PersonDialogTelListAdapter detailTelAdapter = new PersonDialogTelListAdapter(this,p.getTelInfoList());
			dialog_user_tel_info.setAdapter(detailTelAdapter);
		}else{
			dialog_user_tel_info.setVisibility(View.GONE);
		}
		
	}

	public void share_someone(View v){
		// Uses the person whose dialog is open. The text from toShareString goes through a chooser
		// titled with this activity's title; a missing handler is only logged.
		Person p = list.get(clickPos);
		try {  
            Intent intent = new Intent(Intent.ACTION_SEND);  
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, p.toShareString());  
            startActivity(Intent.createChooser(intent, getTitle()));  
        } catch (ActivityNotFoundException e) {  
            e.printStackTrace();
        }
	}
	
	public void email_someone(View v){
		Person p = list.get(clickPos);
		// Opens a mailto intent with a preset subject. With no email app a toast says so, and a
		// person with no email gets a toast naming them.
		if(p.email != null && !"".equals(p.email)){
			try {
				Intent data=new Intent(Intent.ACTION_SENDTO); 
				data.setData(Uri.parse("mailto:" + p.email)); 
				data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback)); 
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast(R.color.theme_red, R.string.no_email_client);
			}
		}else{
			String msg = p.name + getString(R.string.email_is_null);
			showToast(R.color.theme_red, msg);
		}
	}
	
	public void open_photo(View v){
		Person p = list.get(clickPos);
		// Shows the photo alone in a transparent dialog; tapping the image closes it.
		NetworkImageView img = new NetworkImageView(this);
		String url = p.getImageUrl(getUserInfo());
		img.setDefaultImageResId(R.drawable.cell_user_photo);
		img.setImageUrl(url, imgLoader);
		
		final Dialog dialog = new Dialog(this,R.style.Transparent);
		dialog.setCancelable(true);
		dialog.setContentView(img);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		//do nothing
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		//do nothing
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke reloads list from the database, filtered by the whole current text, and
		// hands it to the adapter.
		list = dao.getPersonListByString(s.toString());
		adapter.setList(list);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
