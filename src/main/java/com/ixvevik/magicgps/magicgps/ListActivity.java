/*
 * Shows the user's past orders. init shows the progress bar and starts MyBuyListTask, which
 * fetches the order list in the background. On the UI thread it parses the JSON into BuyListModel
 * objects in mList and sets a ListViewAdapter that prebuilds one row per order. The back button
 * only finishes the activity.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.magicgps.magicgps.Model.BuyListModel;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressBar mBar;
    Button btnBack;
    /**
     * A new list replaces it each time MyBuyListTask finishes.
     */
    ArrayList<BuyListModel>  mList;
    ListView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        init();//初始化所有数据
    }

    void init(){
        mBar = (ProgressBar) findViewById(R.id.pb2);
        btnBack = (Button) findViewById(R.id.btnback);
        btnBack.setOnClickListener(this);
        lv_list = (ListView) findViewById(R.id.lv_buylist);
        mBar.setVisibility(View.VISIBLE);
        // The same bar is passed in and also reached through mBar; onPostExecute hides mBar on
        // both success and failure.
        MyBuyListTask bm = new MyBuyListTask(this, mBar);
        bm.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnback:
                finish();
                break;
        }
    }

    class MyBuyListTask extends AsyncTask<String,Integer,String> {
        ProgressBar bar;
        ListActivity _activity;

        public MyBuyListTask(ListActivity activity,ProgressBar _mbar){
            _activity = activity;
            bar = _mbar;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                mList = new ArrayList<>();
                // Expects an array of objects with RecNo, OrderDate, PayValue, productName and
                // OrderStatus. OrderDate must begin with at least ten characters in yyyy-mm-dd
                // form, or substring or Date.valueOf throws. Any such error, like a missing key or
                // a wrong type, goes to the catch, which shows the exception's own message as a
                // long toast.
                JSONArray arr = new JSONArray(result);
                for(int i=0;i<arr.length();i++){
                    JSONObject jb = (JSONObject) arr.get(i);
                    BuyListModel bean = new BuyListModel();
                    bean.RecNo = jb.getString("RecNo");
                    // 取 yyyy-mm-dd 部分
                    bean.OrderDate = Date.valueOf(jb.getString("OrderDate").substring(0,10));
                    // Wrapped with BigDecimal.valueOf, so a PayValue of 9.9 is shown as 9.9 in the
                    // row.
                    bean.PayValue = BigDecimal.valueOf(jb.getDouble("PayValue"));
                    bean.ProductName = jb.getString("productName");
                    // Kept as the raw int code; makeItemView maps codes 0 to 3 to labels.
                    bean.OrderStatus = jb.getInt("OrderStatus");
                    mList.add(bean);
                }
                // Only reached when every element parsed; on failure the adapter is not replaced.
                lv_list.setAdapter(new ListViewAdapter(ListActivity.this,mList));
            }
            catch(Exception ex){
                Toast.makeText(ListActivity.this,ex.getMessage(),Toast.LENGTH_LONG).show();
            }
            mBar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The request is made with the credentials held in SystemSetting.
            String strRet = webApi.getBuyList(SystemSetting.Userkey,SystemSetting.UserName);
            return strRet;
        }

        protected void onProgressUpdate(Integer... values) {
            bar.setProgress(values[0]*10);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds every row view in the constructor, so positions index straight into itemViews and
     * getCount is the order count.
     */
    class ListViewAdapter extends BaseAdapter {
        Context context;
        View[] itemViews;
        List<BuyListModel> _mlistInfo;

        public ListViewAdapter(Context _context, List<BuyListModel> mlistInfo) {
            context = _context;
            _mlistInfo = mlistInfo;
            itemViews = new View[mlistInfo.size()];
            for (int i = 0; i < mlistInfo.size(); i++) {//生成itemview
                BuyListModel info = mlistInfo.get(i);
                itemViews[i] = makeItemView(info);
            }
        }

        private View makeItemView(BuyListModel bean) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 使用View的对象itemView与R.layout.layoutbuylistitem关联
            View itemView = inflater.inflate(R.layout.layoutbuylistitem, null);
            TextView tv_orderdate = (TextView) itemView.findViewById(R.id.txt_orderDate);
            // OrderDate is a java.sql.Date, whose toString gives the yyyy-mm-dd form.
            tv_orderdate.setText("日期:"+bean.OrderDate.toString());
            TextView txt_recno = (TextView) itemView.findViewById(R.id.txt_recno);
            txt_recno.setText("NO:"+bean.RecNo);
            TextView txt_pay_gate = (TextView) itemView.findViewById(R.id.txt_pay_gate);
            txt_pay_gate.setText("平台:"+"支付宝");
            TextView txt_status = (TextView) itemView.findViewById(R.id.txt_orderstatus);
            // Codes outside 0 to 3 leave str empty, so the row shows the status label with nothing
            // after it.
            String str="";
            if (bean.OrderStatus==0) str="待支付";
            if (bean.OrderStatus==1) str="已支付";
            if (bean.OrderStatus==2) str="正使用";
            if (bean.OrderStatus==3) str="已用完";
            txt_status.setText("状态:"+str);
            TextView txt_pd_name = (TextView) itemView.findViewById(R.id.txt_pd_name);
            txt_pd_name.setText(bean.ProductName);
            TextView txt_price = (TextView) itemView.findViewById(R.id.txt_price);
            // The BigDecimal is turned into text by concatenation, so 12.5 becomes "12.5元".
            txt_price.setText(bean.PayValue+"元");
            return itemView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each position has its own prebuilt view, so a recycled convertView is not reused.
            return itemViews[position];
        }

        public int getCount() {
            return itemViews.length;
        }

        public View getItem(int position) {
            return itemViews[position];
        }

        public long getItemId(int position) {
            return position;
        }
    }


}
