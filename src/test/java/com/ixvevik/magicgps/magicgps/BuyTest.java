/*
 * Runs the buy and order-history screens against the local server, with a two-product list written
 * to a temp file, and against Alipay's PayTask, whose answer the test sets with answerPaid. Buying
 * is checked through the toast and through the order the server recorded. The history screen is
 * checked row by row, and its adapter is checked directly for every status label. unpaid resets
 * PayTask after each test, so a paid answer never carries into the next one.
 */
package com.ixvevik.magicgps.magicgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvevik.magicgps.magicgps.Model.BuyListModel;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Buying a package through Alipay's stand-in, and the order history. */
public class BuyTest extends AppTestBase {

    @Override
    Path products() {
        try {
            Path file = Files.createTempFile("products", ".tsv");
            // Each line holds id, name, price and description, separated by tabs; the second line
            // is what position 1 of the list shows.
            Files.write(file, "7\t周卡\t3.5\t七天\n8\t年卡\t88\t一年\n".getBytes("UTF-8"));
            return file;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void unpaid() {
        PayTask.answerPaid(false);
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static ListAdapter loaded(ListView list) throws InterruptedException {
        // The adapter is set only once the product request returns, so a non-null adapter means
        // the list has loaded.
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    BuyActivity buyScreen() throws InterruptedException {
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        loaded((ListView) a.findViewById(R.id.lvproducts));
        return a;
    }

    static String pick(BuyActivity a, int position) throws InterruptedException {
        ListAdapter products = ((ListView) a.findViewById(R.id.lvproducts)).getAdapter();
        // Ticks the package's checkbox in its row view before buy is pressed.
        products.getView(position, null, null).findViewById(R.id.cb_check).performClick();
        return toastAfter(() -> a.findViewById(R.id.btnbuy).performClick());
    }

    @Test
    public void buyListsTheProductsAndPaysThePickedOne() throws Exception {
        loggedIn("amy", "pw");
        BuyActivity a = buyScreen();
        ListAdapter products = ((ListView) a.findViewById(R.id.lvproducts)).getAdapter();
        assertEquals(2, products.getCount());
        assertEquals("年卡   88.0元", text(products.getView(1, null, null), R.id.tv_text));
        assertEquals("一年", text(products.getView(1, null, null), R.id.tv_desc));
        // PayTask answers unpaid by default, so the order is created on the server but stays at
        // status 0.
        assertEquals("支付失败", pick(a, 1));
        String order = webApi.getBuyList(SystemSetting.Userkey, "amy");
        assertTrue(order, order.contains("\"productName\":\"年卡\"") && order.contains("\"OrderStatus\":0"));
    }

    @Test
    public void orderHistoryShowsThePendingOrder() throws Exception {
        loggedIn("amy", "pw");
        // Asking for the Alipay string alone records an order on the server, which the history
        // then lists as its first, waiting-for-payment row.
        webApi.getALipayStr(7);
        ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        View item = loaded((ListView) a.findViewById(R.id.lv_buylist)).getView(0, null, null);
        assertEquals("日期:" + LocalDate.now(), text(item, R.id.txt_orderDate));
        // The first order's number, zero-padded to ten digits by the server.
        assertEquals("NO:0000000001", text(item, R.id.txt_recno));
        assertEquals("平台:支付宝", text(item, R.id.txt_pay_gate));
        assertEquals("状态:待支付", text(item, R.id.txt_orderstatus));
        assertEquals("周卡", text(item, R.id.txt_pd_name));
        assertEquals("3.5元", text(item, R.id.txt_price));
        a.findViewById(R.id.btnback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void buyBranches() throws Exception {
        loggedIn("amy", "pw");
        BuyActivity a = buyScreen();
        // Pressing buy with nothing ticked is refused on the screen itself.
        assertEquals("请选择需要购买的套餐", toastAfter(() -> a.findViewById(R.id.btnbuy).performClick()));
        PayTask.answerPaid(true);
        assertEquals("支付成功", pick(a, 0));
        server.stop(0);
        // The same pick with the server stopped shows webApi's error text.
        assertTrue(pick(a, 0).startsWith("error"));
        // A new buy screen whose product request fails shows the network message instead of a
        // list.
        assertEquals("网络故障，请稍后重试", toastAfter(() -> Robolectric.buildActivity(BuyActivity.class).setup()));
    }

    @Test
    public void orderHistoryBranches() throws Exception {
        // With an unknown key, the history request's reply is toasted, and that reply contains
        // error.
        SystemSetting.Userkey = "nobody";
        assertTrue(toastAfter(() -> Robolectric.buildActivity(ListActivity.class).setup()).contains("error"));
        ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        List<BuyListModel> orders = new ArrayList<>();
        for (int status = 0; status <= 3; status++) {
            BuyListModel m = new BuyListModel();
            m.RecNo = "r";
            m.OrderDate = Date.valueOf("2026-12-01");
            m.PayValue = BigDecimal.ONE;
            m.ProductName = "p";
            m.OrderStatus = status;
            orders.add(m);
        }
        // The inner adapter is built directly with one order for each status from 0 to 3, so every
        // label is reached without the server.
        ListActivity.ListViewAdapter adapter = a.new ListViewAdapter(a, orders);
        String[] labels = {"状态:待支付", "状态:已支付", "状态:正使用", "状态:已用完"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(adapter.getView(i, null, null), R.id.txt_orderstatus));
        }
        // a row scrolled off is handed back for another position
        assertEquals(labels[3], text(adapter.getView(3, adapter.getView(0, null, null), null), R.id.txt_orderstatus));
    }
}
