/*
 * Shows a paged list of new plays fetched from the server, with pull-to-refresh, load-more and
 * tap-to-open detail. Each request goes through PlaysGet, which builds a FoundRequestImpl whose
 * callback hands an OK response to refreshData. refreshData parses the JSON on the UI thread into
 * newPlayList, moves the paging cursor and has updatePlayAdapter redraw the list. The fields
 * isRefreshing, requestType, isEnd and lastNewPlayId are shared by the list listeners and the
 * response callback, and they decide whether a request is sent and whether results replace or
 * extend the list. initView must run before initData, because initData uses mContext and
 * lvFNPPlaysList.
 */
package com.mellalix.didi.client.found;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.found.FoundFreeActions.RequestType;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.view.XListView;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新番上映类 ClassName: FoundNewPlays
 */
public class FoundNewPlays extends BaseActivity implements OnScrollListener {
    private XListView lvFNPPlaysList;

    private Context mContext;
    private NewPlaysAdapter mNewPlaysAdapter;
    // 图片URI解析器
    private AsyncImageLoader loader = null;
    /**
     * Backing list for the adapter; onDestroy sets it to null, and late callbacks check for that
     * before touching it.
     */
    private List<FoundNewPlayItemBean> newPlayList;

    private static final int NEW_PLAYS_GET = 0; // 拉新开播
    /**
     * Paging cursor sent with every request: "0" asks for the first page, and after each response
     * it holds the term of the last item in the list.
     */
    private String lastNewPlayId = "0"; // 更新时，最后的那条id

    /**
     * Read by refreshData to decide whether the response replaces the list (Refresh) or is
     * appended to it (More).
     */
    RequestType requestType = RequestType.Refresh;
    /**
     * Set true just before a request is sent and cleared on the UI thread after any response, so
     * overlapping requests are refused.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a page returns fewer than 10 entries or empty data; load-more requests are then
     * ignored.
     */
    private boolean isEnd = false;
    /**
     * Set true for every response type, so only the requests made before the first response show
     * the waiting dialog.
     */
    private boolean isSuccessGet = false; // 是否成功调用接口
    /**
     * Replaced by each PlaysGet call; onDestroy stops only the latest one.
     */
    private FoundRequestImpl request = null;

    @Override
    public void initData() {
        loader = AsyncImageLoader.getInstance(mContext);
        newPlayList = new ArrayList<FoundNewPlayItemBean>();
        // Attaches the adapter over the still-empty list so the list view has an adapter before
        // any data arrives.
        updatePlayAdapter();
        // First load uses cursor "0" with requestType at its initial Refresh value.
        PlaysGet(NEW_PLAYS_GET, lastNewPlayId);
    }

    @Override
    protected void onResume() {
        // Set again on every resume, because onDestroy resets these params to 0,0 before releasing
        // the loader.
        loader.setImageParams(200, 150);
        super.onResume();
    }

    @Override
    public void initEvent() {
        // Load-more stays off until a response carries 10 or more items.
        lvFNPPlaysList.setPullLoadEnable(false);
        lvFNPPlaysList.setOnScrollListener(this);

        lvFNPPlaysList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Ignored while a request is in flight; resetting the cursor to "0" together with
                // the Refresh type makes the response replace the whole list.
                if (!isRefreshing) {
                    requestType = RequestType.Refresh;
                    lastNewPlayId = "0";
                    PlaysGet(NEW_PLAYS_GET, lastNewPlayId);
                }
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, this only stops the footer indicator and no request is
                // sent.
                if (!isRefreshing && !isEnd) {
                    requestType = RequestType.More;
                    PlaysGet(NEW_PLAYS_GET, lastNewPlayId);

                } else if (isEnd) {
                    lvFNPPlaysList.stopLoadMore();
                }

            }
        });

        lvFNPPlaysList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                if (ClientApplication.getApplication().getLoginInfo() != null) {

                    // List positions are shifted by one against list indexes: position 3 maps to
                    // index 2, and position 0 is clamped to index 0. Positions past the last item,
                    // such as size+1, fail the bound check and do nothing.
                    if (newPlayList != null
                            && (((position - 1) < newPlayList.size()))
                            && newPlayList.size() > 0) {

                        Intent actionDetail = new Intent();
                        actionDetail.putExtra(
                                "new_play_term_num",
                                newPlayList
                                        .get(position <= 0 ? 0 : position - 1)
                                        .getTerm());
                        actionDetail.setClass(mContext,
                                FoundNewPlaysGuide.class);
                        startActivity(actionDetail);
                    }

                } else {
                    // Without login info the user is sent to Login and told to log in first; the
                    // detail screen is not opened.
                    startActivity(new Intent(mContext, Login.class));
                    showToast(getString(R.string.login_first),
                            DialogType.LOAD_FAILURE);

                }
            }
        });
    }

    /**
     * 拉新开播
     */
    private void PlaysGet(int type, String lastid) {
        // A fresh request object with its own callback is made for every call; all of the
        // callback's UI work is posted through runOnUiThread.
        request = new FoundRequestImpl(new IInfoReceive() {

            @Override
            public void onMsgReceiver(ResponseObj receiveInfo) {
                isSuccessGet = true;
                switch (receiveInfo.getMsgType()) {

                case OK:
                    // Only an OK response reaches refreshData; FAILED and TIMEOUT just show a
                    // toast and leave the list as it was.
                    refreshData(receiveInfo.getJsonStr());
                    break;
                case FAILED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.fail_get_out),
                                    DialogType.LOAD_FAILURE);
                        }
                    });
                    isSuccessGet = true;
                    break;
                case TIMEOUT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.time_out),
                                    DialogType.LOAD_FAILURE);
                        }
                    });
                    isSuccessGet = true;
                    break;
                default:
                    isSuccessGet = true;
                    break;
                }

                // Runs after every response type to release the isRefreshing guard and stop both
                // indicators. The null check covers a response arriving after onDestroy cleared
                // the view.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isRefreshing = false;
                        if (lvFNPPlaysList == null) {
                            return;
                        }
                        lvFNPPlaysList.stopRefresh();
                        lvFNPPlaysList.stopLoadMore();
                    }
                });

            }
        });

        // The waiting dialog is attached only before the first response has come back; later
        // refreshes show just the list's own indicators.
        if (!isSuccessGet) {
            // 为了识别，给一个等待的圈
            request.setActivity(this);
            request.setDialogTitle(getString(R.string.get_ing));
        }
        if (type == NEW_PLAYS_GET) {
            /** 拉新开播 **/
            if (!isRefreshing
                    && XmppNetworkHelper
                            .isConnectingToInternet(FoundNewPlays.this)) {

                // The flag is raised before getNewPlays is called, so a second pull that arrives
                // before the response is refused.
                isRefreshing = true;
                request.getNewPlays(lastid);
            } else {
                // 正在刷新或网络未连接，给提示
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        lvFNPPlaysList.stopRefresh();
                        lvFNPPlaysList.stopLoadMore();

                        showToast(getString(R.string.time_out),
                                DialogType.LOAD_FAILURE);
                    }
                });
            }
        }
    }

    /**
     * 更新刷新这个列表数据的方法
     * 
     * @param jsonstr
     */
    private void refreshData(String jsonstr) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A response that arrives after onDestroy finds these fields null and is dropped.
                if (newPlayList == null || lvFNPPlaysList == null) {
                    return;
                }
                try {
                    switch (FoundNewPlays.this.requestType) {
                    // Clearing happens before parsing, so a parse failure on a refresh leaves the
                    // list empty or partly filled.
                    case Refresh:
                        newPlayList.clear();
                        break;
                    case More:

                        break;
                    default:
                        break;
                    }
                    final JSONObject jsonobj = new JSONObject(jsonstr);
                    // A missing "data" key throws JSONException and ends in the catch block below.
                    // A value that reads as "null" or as an empty string counts as the end of the
                    // data.
                    String data = jsonobj.getString("data");
                    if (!data.equals("null") && !data.equals("")) {

                        final JSONArray jsonArray = jsonobj
                                .getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject temp = (JSONObject) jsonArray.get(i);

                            FoundNewPlayItemBean newPlay = new FoundNewPlayItemBean();
                            newPlay = FoundNewPlayItemBean.getNewPlay(temp);
                            newPlayList.add(newPlay);

                        }

                        if (newPlayList != null && newPlayList.size() > 0) {

                            // Example: if the list ends with an item whose term is "120", the next
                            // load-more sends "120" as lastid.
                            lastNewPlayId = newPlayList.get(
                                    newPlayList.size() - 1).getTerm();

                        }else{
                            // Reached only when the list is still empty after parsing, which
                            // happens on a refresh that returned zero items; a load-more keeps the
                            // earlier items, so it never gets here.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showToast(getString(R.string.no_new_play),DialogType.LOAD_FAILURE);
                                }
                            });
                        }

                        // A page of 10 or more items is treated as full and keeps load-more on. A
                        // page of 7 items sets isEnd and turns load-more off.
                        if (jsonArray.length() >= 10) {
                            isEnd = false;
                            lvFNPPlaysList.setPullLoadEnable(true);
                        } else {
                            isEnd = true;
                            lvFNPPlaysList.setPullLoadEnable(false);
                        }
                    } else {
                        isEnd = true;
                        lvFNPPlaysList.setPullLoadEnable(false);
                    }

                    updatePlayAdapter();

                } catch (JSONException e) {
                    // The adapter is notified even on a parse error, so the view matches whatever
                    // the list now holds.
                    updatePlayAdapter();
                    showToast(getString(R.string.fail_get_out),
                            DialogType.LOAD_FAILURE);
                }
            }
        });

    }

    /**
     * 更新适配器的方法
     */
    private void updatePlayAdapter() {
        // The first call creates the adapter and attaches it; every later call only notifies it,
        // since it reads newPlayList directly.
        if (mNewPlaysAdapter == null) {
            mNewPlaysAdapter = new NewPlaysAdapter();
            lvFNPPlaysList.setAdapter(mNewPlaysAdapter);
        } else {
            mNewPlaysAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        mContext = this;
        setContentView(R.layout.found_new_plays);

        CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.play_play_text));

        // Must be set before initData, whose updatePlayAdapter call attaches the adapter to this
        // view.
        lvFNPPlaysList = (XListView) findViewById(R.id.lvFNPPlaysList);

    }

    @Override
    public boolean debug() {
        return true;
    }

    private void showToast(String content, DialogType type) {
        showTipToast(content, 0, type);
    }

    @Override
    public void onBackPressed() {
        // Calls finish explicitly and then still runs the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Binds rows straight from the activity's newPlayList, so clearing or appending to that list
     * shows up after notifyDataSetChanged.
     */
    private class NewPlaysAdapter extends BaseAdapter {
        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * calls.
         */
        public class ActionsHolder {

            public TextView tvFNPITitle;
            public TextView tvFNPITerm;

            private ImageView ivFNPIImg;
            public TextView tvFNPITheme;
            public TextView tvFNPITermNum;
            public TextView tvFNPIKeyWords;
            public TextView tvFNPIPlatform;

        }

        @Override
        public int getCount() {

            // Returns 0 once onDestroy has cleared the list, so the list view then draws no rows.
            return (newPlayList != null ? newPlayList.size() : 0);
        }

        @Override
        public Object getItem(int position) {

            return (newPlayList != null ? newPlayList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionsHolder holder;

            // Inflate and look up children only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {

                holder = new ActionsHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.found_new_plays_lv_item, null);

                holder.ivFNPIImg = (ImageView) convertView
                        .findViewById(R.id.ivFNPIImg);

                holder.tvFNPITitle = (TextView) convertView
                        .findViewById(R.id.tvFNPITitle);
                holder.tvFNPITerm = (TextView) convertView
                        .findViewById(R.id.tvFNPITerm);
                holder.tvFNPITheme = (TextView) convertView
                        .findViewById(R.id.tvFNPITheme);
                holder.tvFNPITermNum = (TextView) convertView
                        .findViewById(R.id.tvFNPITermNum);
                holder.tvFNPIKeyWords = (TextView) convertView
                        .findViewById(R.id.tvFNPIKeyWords);
                holder.tvFNPIPlatform = (TextView) convertView
                        .findViewById(R.id.tvFNPIPlatform);
                convertView.setTag(holder);

            } else {
                holder = (ActionsHolder) convertView.getTag();
            }

            FoundNewPlayItemBean play = newPlayList.get(position);

            // A row with no image URL gets the default drawable; otherwise the async loader fills
            // the ImageView from the URL.
            if (play.getImage() != null) {
                loader.addTask(play.getImage(), holder.ivFNPIImg);
            } else {
                holder.ivFNPIImg
                        .setImageResource(R.drawable.found_action_list_default_img);
            }
            /**
             * 如果偶数期 变为红色 否则为绿色
             */
            if (Integer.valueOf(play.getTerm()) % 2 == 0) {
                holder.tvFNPITheme.setTextColor(getResources().getColor(
                        R.color.middlered));
                holder.tvFNPIPlatform.setTextColor(getResources().getColor(
                        R.color.middlered));
                holder.tvFNPITerm
                        .setBackgroundResource(R.drawable.found_new_play_number_red_bg);
                holder.tvFNPITermNum
                        .setBackgroundResource(R.drawable.found_new_play_number_sec_red_bg);
            } else {
                holder.tvFNPITheme.setTextColor(getResources().getColor(
                        R.color.middlegreen));
                holder.tvFNPIPlatform.setTextColor(getResources().getColor(
                        R.color.middlegreen));
                holder.tvFNPITerm
                        .setBackgroundResource(R.drawable.found_new_play_number_green_bg);
                holder.tvFNPITermNum
                        .setBackgroundResource(R.drawable.found_new_play_number_sec_green_bg);
            }
            holder.tvFNPITitle.setText(play.getTitle());
            // Builds the term label from two string resources with the raw term between them.
            holder.tvFNPITerm.setText(getString(R.string.play_di)
                    + play.getTerm() + getString(R.string.play_qi));
            holder.tvFNPITheme.setText(play.getTheme());
            holder.tvFNPITermNum.setText(play.getTerm());
            holder.tvFNPIKeyWords.setText(play.getKeyWords());
            holder.tvFNPIPlatform.setText(play.getPlatform());

            return convertView;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The image loader is locked while the list is touched or flinging, and unlocked when
        // scrolling stops.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING:
            loader.lock();
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            loader.unlock();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            loader.lock();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the last request object; an InterruptedException from stop is only printed, and
        // teardown continues.
        if (this.request != null) {
            try {
                this.request.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.request = null;
        }

        // Resets the size params set in onResume before releasing the loader.
        loader.setImageParams(0, 0);
        loader.release();

        // Nulling the list and view makes late callbacks return early through their null checks in
        // refreshData and the post-response runnable.
        this.newPlayList = null;

        if (this.lvFNPPlaysList != null) {
            this.lvFNPPlaysList = null;
        }

        if (this.mNewPlaysAdapter != null) {
            this.mNewPlaysAdapter = null;
        }

        super.onDestroy();
    }
}
