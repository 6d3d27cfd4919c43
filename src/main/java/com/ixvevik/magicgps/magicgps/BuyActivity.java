/*
 * Shows the packages a user can buy and starts payment for the one they pick. init wires the
 * toolbar icons and the buy button to onClick and starts MyGetProTask, which fetches the product
 * list in the background, then parses the JSON into mList and builds a ListViewAdapter on the UI
 * thread. The adapter prebuilds one row per product, each with a RadioButton tagged with its
 * ProductsBean, and its click handler records the checked button in btnSelected. pay reads the
 * bean from btnSelected's tag and runs MyPayTask, which fetches an order string for the product
 * and passes it to the payment SDK. mBar is shown while either task runs and hidden in its
 * onPostExecute.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.magicgps.magicgps.Model.ProductsBean;
import com.ixvevik.magicgps.magicgps.util.PayResult;
import com.alipay.sdk.app.PayTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView iv_nav;
    private ImageView iv_share;
    private ImageView iv_setting;
    /**
     * Product list parsed from the server response; a new list replaces it each time MyGetProTask
     * finishes, and that list is handed to the adapter.
     */
    private ArrayList<ProductsBean> mList;
    private ProgressBar mBar;
    private Button btnbuy;
    /**
     * The RadioButton the user last checked in ListViewAdapter; it stays null until a row is
     * checked, and pay refuses to buy while it is null. Its tag holds that row's ProductsBean.
     */
    private RadioButton btnSelected;
    private ListView lvProducts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        init();
    }

    private void init() {
        iv_nav = (ImageView) findViewById(R.id.iv1);
        iv_share = (ImageView) findViewById(R.id.iv3);
        iv_setting = (ImageView) findViewById(R.id.iv4);
        lvProducts = (ListView) findViewById(R.id.lvproducts);
        btnbuy = (Button) findViewById(R.id.btnbuy);
        mBar = (ProgressBar) findViewById(R.id.progressBar2);
        // The bar stays visible until MyGetProTask.onPostExecute hides it, on both the success and
        // the failure path.
        mBar.setVisibility(View.VISIBLE);
        btnbuy.setOnClickListener(this);
        iv_nav.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        // AsyncTask delivers onPostExecute on the main thread after init returns, so the adapter
        // is set only after the choice mode and item listener below are in place.
        GetProductsByApi();
        lvProducts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置为单选，

        // Row clicks only move the ListView selection; the package used by pay is chosen through
        // the RadioButton click handler in ListViewAdapter, which sets btnSelected.
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
                adapterView.setSelection(position);//当点击时候，选中当前项
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv1://返回，关闭当前界面
                finish();
                break;
            case R.id.iv3://打开分享界面
                Intent intent = new Intent(this, ShareActivity.class);
                //启动
                startActivity(intent);
                break;
            case R.id.iv4://打开设置界面并关闭当前界面
                Intent sintent = new Intent(this, SettingActivity.class);
                //启动
                startActivity(sintent);
                finish();
                break;
            case R.id.btnbuy://购买选中的套餐
                pay();
                break;
        }
    }

    public void pay(){
        // With no package checked it only shows a prompt and returns, leaving the progress bar
        // untouched.
        if(btnSelected==null){
            Toast.makeText(BuyActivity.this,"请选择需要购买的套餐",Toast.LENGTH_SHORT).show();
            return;
        }
        // Hidden again in MyPayTask.onPostExecute.
        mBar.setVisibility(View.VISIBLE);
        // makeItemView set this tag to the row's ProductsBean, so only its productid is passed on
        // to the task.
        ProductsBean bean = (ProductsBean) btnSelected.getTag();
        MyPayTask task = new MyPayTask(bean.productid, this);
        task.execute();
    }

    /**
     * Only starts MyGetProTask; the products reach mList and the ListView later, in its
     * onPostExecute, and the returned value carries none of them.
     */
    private ArrayList<ProductsBean> GetProductsByApi() {
        MyGetProTask mtask = new MyGetProTask(this);
        mtask.execute();
        return null;
    }

    /**
     * Delegates to GetProductsByApi, so it also just starts a new download.
     */
    private ArrayList<ProductsBean> GetProducts() {
        GetProductsByApi();
        return null;
    }

    /**
     * Fetches the product list as a JSON string off the UI thread and turns it into list rows on
     * the UI thread. It reads and writes the enclosing activity's mList, lvProducts and mBar
     * directly.
     */
    class MyGetProTask extends AsyncTask<String,Integer,String> {
        ProgressBar bar;
        LoginActivity activity;
        BuyActivity _activity;
        public MyGetProTask(BuyActivity activity) {
            _activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // mList is reset before parsing, so a failure partway leaves it holding only the
                // products read so far, and no adapter is set in that case.
                mList = new ArrayList<>();
                // Expects a top-level array of objects with Productid, price, productName and
                // productNameDesc; non-array text, a missing key or a wrong type throws into the
                // catch, which shows the network-error toast.
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jb = (JSONObject) arr.get(i);
                    ProductsBean bean = new ProductsBean();
                    bean.productid = jb.getInt("Productid");
                    // BigDecimal.valueOf uses the double's shortest decimal string, so a price of
                    // 12.5 stays 12.5 instead of a long binary expansion.
                    bean.price = BigDecimal.valueOf(jb.getDouble("price"));
                    bean.productName = jb.getString("productName");
                    bean.productNameDesc = jb.getString("productNameDesc");
                    mList.add(bean);
                }
                lvProducts.setAdapter(new ListViewAdapter(BuyActivity.this, mList));
            } catch (Exception e) {
                Toast.makeText(BuyActivity.this,"网络故障，请稍后重试",Toast.LENGTH_SHORT).show();
            }
            // Reached after both the parsed and the failed path.
            mBar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The request is made with the credentials held in SystemSetting.
            String strRet = webApi.getProducts(SystemSetting.Userkey,SystemSetting.UserName);
            return strRet;
        }

        protected void onProgressUpdate(Integer... values) {
            bar.setProgress(values[0]*10);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Gets the payment order string for one product, then calls the payment SDK's payV2 on the
     * background thread, which blocks until the payment flow returns. The SDK's result map is kept
     * in resultMap for onPostExecute, while the returned string is the order string itself.
     */
    class MyPayTask extends AsyncTask<String,Integer,String> {
        TextView textView;
        ProgressBar bar;
        int _seed;

        LoginActivity activity;
        BuyActivity _activity;
        int _productid;
        Map<String, String> resultMap;

        public MyPayTask(int productid,BuyActivity activity){
            _productid = productid;
            _activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mBar.setVisibility(View.GONE);
            // The order string picks the branch: text starting with "error" is shown as the
            // message, and anything else has its payment outcome read from resultMap.
            if(!result.startsWith("error")) {
                PayResult payResult = new PayResult(resultMap);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”则代表支付成功
                if (resultStatus.equals("9000")) {
                    Toast.makeText(BuyActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BuyActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(BuyActivity.this,result,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = webApi.getALipayStr(_productid);
            PayTask alipay = new PayTask(_activity);
            // payV2 blocks until the payment flow ends, which is why it runs in doInBackground.
            resultMap = alipay.payV2(ret, true);
            return ret;
        }

        protected void onProgressUpdate(Integer... values) {
            bar.setProgress(values[0]*10);
            textView.setText(String.valueOf(values[0])+" s");
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds every row in the constructor, so getCount is the product count and positions index
     * straight into itemViews. It is also the click listener for each row's RadioButton, and keeps
     * them all in btList so only one stays checked.
     */
    class ListViewAdapter extends BaseAdapter implements View.OnClickListener {
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();

        Context context;
        View[] itemViews;
        ArrayList<RadioButton> btList;
        public ListViewAdapter(Context _context, List<ProductsBean> mlistInfo) {
            context = _context;
            btList = new ArrayList<RadioButton>();
            itemViews = new View[mlistInfo.size()];
            for (int i = 0; i < mlistInfo.size(); i++) {//生成itemview
                ProductsBean info = mlistInfo.get(i);
                itemViews[i] = makeItemView(info);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_check:
                    RadioButton rb = (RadioButton) v;
                    //重点来了，实现单选的逻辑。
                    if (rb.isChecked()) {//如果该项被选中，则记录为当前选择的套餐
                        btnSelected = rb;

                        //循环列表，把其他的RadioButton设置为false
                        for(int i=0;i<btList.size();i++){
                            if ((btList.get(i).equals(rb) == false) && btList.get(i).isChecked() ) {
                                btList.get(i).setChecked(false);
                            }
                        }

                    }
                    break;
            }
        }

        private View makeItemView(ProductsBean bean) {
            // Uses the enclosing activity's getSystemService; the context field is not used for
            // inflation.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 使用View的对象itemView与R.layout.productlist关联
            View itemView = inflater.inflate(R.layout.productlist, null);
            RadioButton rb =(RadioButton) itemView.findViewById(R.id.cb_check);
            rb.setTag(bean);
            TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            // A product named "Basic" priced 30 shows as "Basic   30元", with three spaces between
            // name and price.
            tv_text.setText(bean.productName+"   "+bean.price+"元");
            TextView tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_desc.setText(bean.productNameDesc);
            btList.add(rb);
            rb.setOnClickListener(this);
            return itemView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is returned as given; only when it is null is the prebuilt
            // view for the position used.
            if (convertView == null) {
                return itemViews[position];
            }
            return convertView;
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
