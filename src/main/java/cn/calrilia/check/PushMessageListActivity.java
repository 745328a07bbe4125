/*
 * Lists the stored push messages from MessageDao in a ListView, wrapped by ContextualUndoAdapter
 * so that a swiped row can be undone before it is deleted. Tapping a row opens the detail screen
 * with request code 0. The list field is shared by the adapter, the click handler and deleteItem.
 * It is reloaded when the detail screen returns or when the "RELOAD_PUSH_MESSAGE_LIST" broadcast
 * arrives; the receiver for that broadcast is registered in onCreate and unregistered in
 * onDestroy. showNoMsg switches between the list and an empty-state layout after each change.
 */
package cn.calrilia.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.calrilia.check.bean.Message;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.view.MessageListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PushMessageListActivity extends BaseActivity implements HttpHelper,
															AdapterView.OnItemClickListener,
															ContextualUndoAdapter.DeleteItemCallback {
	private final static String tag="PushMessageListActivity";
	private ListView push_message_list=null;
	
	/**
	 * Positions from clicks and deletions index into this list, so each reload also passes it to
	 * the adapter with setList to keep the two aligned.
	 */
	private List<Message> list=null;
	private MessageListAdapter adapter=null;
	private MessageDao dao=null;
	private RelativeLayout no_msg=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_push_message_list);
		initView();
		IntentFilter filter=new IntentFilter();
		filter.addAction("RELOAD_PUSH_MESSAGE_LIST");
		// Registered after initView, so dao, list and adapter already exist when onReceive can
		// run.
		registerReceiver(myReceiver, filter);
	}
	
	@Override
	public void initView() {
		super.initView();
		
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.push_message_list);
		
		push_message_list=(ListView) findViewById(R.id.push_message_list);
		dao=new MessageDao();
		list=dao.getMessageList();
		adapter=new MessageListAdapter(this, list);
		push_message_list.setAdapter(adapter);
		push_message_list.setOnItemClickListener(this);
		
		// The plain adapter set just above is replaced by this wrapper, which draws the undo row
		// and calls deleteItem on this activity.
		ContextualUndoAdapter undoAdapter=new ContextualUndoAdapter(adapter,
				R.layout.undo_row, R.id.undo_row_undobutton, this);
		undoAdapter.setAbsListView(push_message_list);
		push_message_list.setAdapter(undoAdapter);
		no_msg=(RelativeLayout) findViewById(R.id.no_msg);
		// Sets the first visibility state from the list loaded just above.
		showNoMsg();
	}
	
	private void showNoMsg(){
		// A null or empty list shows the no_msg layout and hides the ListView.
		if(list != null && list.size()>0){
			no_msg.setVisibility(View.GONE);
			push_message_list.setVisibility(View.VISIBLE);
		} else {
			no_msg.setVisibility(View.VISIBLE);
			push_message_list.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void deleteItem(int position) {
		// The id is read from the list before the adapter removes the row at that position, and
		// the database row is deleted first.
		dao.deleteById(list.get(position).id);
		adapter.remove(position);
		showNoMsg();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Message msg=list.get(pos);
		Intent detailIntent=new Intent(this,PushMessageDetailActivity.class);
		detailIntent.putExtra("id", msg.id);
		// Request code 0 is what makes onActivityResult reload the list, whatever result the
		// detail screen returns.
		startActivityForResult(detailIntent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Reloading from the database picks up the read flag set in the detail screen.
			list=dao.getMessageList();
			showNoMsg();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	@Override
	public Response.Listener<String> reqSuccessListener() {
    	return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
			}
		};
    }
    @Override
	public Response.ErrorListener reqErrorListener() {
    	return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorToast(error);
				if(error != null)
					error.printStackTrace();
			}
		};
    }
    
    /**
     * Does the same reload as onActivityResult when any component sends the
     * "RELOAD_PUSH_MESSAGE_LIST" action.
     */
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("RELOAD_PUSH_MESSAGE_LIST".equals(action)){
        		list=dao.getMessageList();
        		showNoMsg();
        		adapter.setList(list);
        		adapter.notifyDataSetChanged();
            }
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is released when the activity
		// is destroyed.
		unregisterReceiver(myReceiver);
	}
}
