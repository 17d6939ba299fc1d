/*
 * Exercises demand screens under Robolectric: the home list with paging and pull refresh, the
 * filter, the two-step publish and edit flow with its checks, the detail for a visitor, the
 * publisher and a taking lawyer, favourites, and the Me tab's own demand lists. Tests set up data
 * through ApiProvider calls under the account chosen by as, then drive views by id or shown text.
 * Each next activity is started from the intent the previous one produced, and asynchronous loads
 * are awaited. Several tests make one request path fail inside a try-with-resources answer block
 * and check toasts and list state afterwards. Helpers work the wheels in popup windows, pick
 * pictures through PhotoPickerActivity from JPEGs written to DCIM, and swipe by touch events.
 */
package cn.melrerix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import cn.melrerix.app.activity.*;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.fragments.DemandFragment;
import cn.melrerix.app.widget.wheelview.WheelView;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Demands D1-D6 and D14-D18: list, filter, publish, edit, detail, favourites, my demand lists. */
public class DemandTest extends AppTest {
    /**
     * Phone numbers distinct from the life-cycle tests' accounts; as registers them on first use.
     */
    private static final String PUBLISHER = "13600000001", LAWYER = "13600000002", PWD = "pass1234";

    /**
     * The home list has a header row, so a page of ten shows a count of 11 with the newest at
     * position 1; scrolling loads a second page holding the older paid demand, and both a new home
     * screen and a pull refresh return to page one.
     */
    @Test
    public void homeListPagesAndRefreshes() {
        as(PUBLISHER);
        // Published first, so it is the oldest of eleven demands and falls on the second page; its
        // 300 budget is paid below from a balance of exactly 300.
        int paid = demand("房屋租赁合同审查", 1, "300", "0");
        // Budgets run from 300 to 1200 in steps of 100; only the tenth is express (rank 1) and
        // shows ￥1299, that is 1200 plus the 99 express adds.
        for (int i = 1; i <= 10; i++) demand("土地确权咨询" + i, 2, String.valueOf(200 + 100 * i), i == 10 ? "1" : "0");
        server.setBalance(server.userIdByPhone(PUBLISHER), 300);
        call(h -> ApiProvider.getLawyerApi().payByBalance(paid, h));
        as(LAWYER);
        IndexActivity index = home();
        ListView list = list(index);
        waitFor(() -> list.getCount() == 11);
        String top = row(list, 1);
        System.out.println("D1 first row shows:\n" + top);
        // A row's text joins title, city / type, price and status lines with newlines.
        assertTrue(top.startsWith("土地确权咨询10\n深圳市 / 土地\n￥1299\n"));
        // (?s) lets .* cross newlines; the row must end with 可抢单 and a days-left line.
        assertTrue(top.matches("(?s).*\\n可抢单\\n\\d+天到期\\n"));
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.ivExpress).getVisibility());
        assertEquals(R.mipmap.btn_not_pay, icon(rowView(list, 1), R.id.ivNoPay));

        // The fragment is the list's scroll listener, and scrollToEnd reports the idle state to it
        // directly.
        scrollToEnd(list, (DemandFragment) index.getSupportFragmentManager().findFragmentByTag("tag_index"));
        waitFor(() -> list.getCount() > 11);
        int p = position(list, "房屋租赁合同审查");
        System.out.println("D1 second page row shows:\n" + row(list, p));
        assertEquals(R.mipmap.btn_already_pay, icon(rowView(list, p), R.id.ivNoPay));
        assertEquals(View.GONE, rowView(list, p).findViewById(R.id.ivExpress).getVisibility());
        // A fresh IndexActivity loads page one only, with the newest again at position 1.
        ListView again = list(home());
        waitFor(() -> again.getCount() == 11);
        assertEquals(1, position(again, "土地确权咨询10"));

        ((PullToRefreshBase<?>) index.findViewById(R.id.list)).setRefreshing();
        // Waiting for the refresh to end as well as for the count keeps the check away from rows
        // the reload has not yet replaced.
        waitFor(() -> list.getCount() == 11 && !((PullToRefreshBase<?>) index.findViewById(R.id.list)).isRefreshing());
        assertEquals(1, position(list, "土地确权咨询10"));
    }

    /**
     * Eleven demands in two provinces; type 婚姻, unpaid, descending price and 浙江省 - 杭州市 - 西湖区 leave
     * the two marriage demands there (count 3 with the header), dearest first, and a region with
     * no demands shows the empty view with its publish button.
     */
    @Test
    public void filterNarrowsTheList() {
        as(PUBLISHER);
        demand("离婚财产分割调查", 5, "300", "0", "浙江省", "杭州市");
        demand("抚养权证据收集", 5, "800", "0", "浙江省", "杭州市");
        demand("商铺产权查询", 1, "900", "0", "浙江省", "杭州市");
        // Eight demands in another province push the list past one page, so filtering is checked
        // after page two has loaded.
        for (int i = 0; i < 8; i++) demand("婚前财产公证", 5, "600", "0", "江苏省", "南京市");
        IndexActivity index = home();
        ListView list = list(index);
        waitFor(() -> list.getCount() == 11);
        scrollToEnd(list, (DemandFragment) index.getSupportFragmentManager().findFragmentByTag("tag_index"));
        waitFor(() -> list.getCount() > 11);
        click(index, R.id.btnFilter);
        // The filter is started for a result, so its result intent is handed back by hand with
        // receiveResult.
        Intent open = Shadows.shadowOf(index).getNextStartedActivityForResult().intent;
        FilterDemandActivity filter = start(FilterDemandActivity.class, open);
        GridView types = (GridView) filter.findViewById(R.id.gvTypeList);
        // The type boxes come from a server request; six child views mean the grid has laid them
        // out.
        waitFor(() -> types.getAdapter() != null && types.getChildCount() == 6);
        System.out.println("D2 filter shows:\n" + screen(filter));
        ((CheckBox) find(types, "婚姻")).performClick();
        click(filter, R.id.cbDemandInit);
        click(filter, R.id.cbMoneyNoPay);
        click(filter, R.id.cbMoneyAmountAsc);
        // Ticking descending clears ascending, as asserted next: the two sort boxes exclude each
        // other.
        click(filter, R.id.cbMoneyAmountDesc);
        assertFalse(checked(filter, R.id.cbMoneyAmountAsc));
        click(filter, R.id.btnRegion);
        // Wheel positions 3, 0, 2 give 浙江省 - 杭州市 - 西湖区, as asserted below.
        pickRegion(3, 0, 2);
        assertEquals("浙江省 - 杭州市 - 西湖区", shown(filter, R.id.btnRegion));
        click(filter, R.id.btnOK);
        Shadows.shadowOf(index).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        waitFor(() -> list.getCount() == 3);
        System.out.println("D2 filtered list shows:\n" + row(list, 1) + row(list, 2));
        assertTrue(row(list, 1).startsWith("抚养权证据收集\n杭州市 / 婚姻\n￥800\n"));
        assertTrue(row(list, 2).startsWith("离婚财产分割调查\n杭州市 / 婚姻\n￥300\n"));

        click(index, R.id.btnFilter);
        Intent again = Shadows.shadowOf(index).getNextStartedActivityForResult().intent;
        FilterDemandActivity none = start(FilterDemandActivity.class, again);
        click(none, R.id.btnRegion);
        // District 3 instead of 2 picks a district in which no demand was published.
        pickRegion(3, 0, 3);
        click(none, R.id.btnOK);
        Shadows.shadowOf(index).receiveResult(again, Activity.RESULT_OK, Shadows.shadowOf(none).getResultIntent());
        waitFor(() -> "暂无数据".equals(shown(index, R.id.tvEmpty)));
        assertTrue(index.findViewById(R.id.empty).isShown() && index.findViewById(R.id.btnPublish).isShown());
    }

    /**
     * Publishing in two steps: one type at a time and a region, then title, content, budget and
     * deadline wheels, express and two pictures; publishing finishes both steps and opens the pay
     * screen with ￥599, and the server stores type 4, budget 599.0, rank 1 and two image URLs, the
     * first ending in -t3.jpg.
     */
    @Test
    public void publishInTwoStepsOpensPayment() {
        as(PUBLISHER);
        IndexActivity index = home();
        click(index, R.id.btnPublish);
        AddDemandActivity first = start(AddDemandActivity.class, nextStarted(index));
        click(first, R.id.cbHouse);
        // Types are exclusive: ticking car unticks house.
        click(first, R.id.cbCar);
        assertFalse(checked(first, R.id.cbHouse));
        click(first, R.id.btnRegion);
        pickRegion(2, 1, 2);
        System.out.println("D3 step 1 shows:\n" + screen(first));
        click(first, R.id.btnNext);
        AddDemandSecondActivity second = start(AddDemandSecondActivity.class, nextStarted(first));
        type(second, R.id.etDemandName, "车辆过户纠纷取证");
        type(second, R.id.etDemandContent, "需要调取车管所档案");
        click(second, R.id.tvDemandMoney);
        // Budget wheel item 3 yields 500 here and item 18 yields 2000 in the next test, both 200 +
        // 100 × item; with express the total is 599.
        wheel(R.id.commonWheelView, 3);
        click(second, R.id.tvFinishDate);
        wheel(R.id.commonWheelView, 7);
        click(second, R.id.btnExpress);
        addPictures(second, 2);
        // After two pictures the third tile is the add tile; it must be square, non-empty and
        // inside its parent's width.
        View tile = ((ViewGroup) second.findViewById(R.id.listPictures)).getChildAt(2).findViewById(R.id.ivPhoto);
        assertTrue(tile.getWidth() > 0 && tile.getWidth() == tile.getHeight() && tile.getRight() <= ((View) tile.getParent()).getWidth());
        System.out.println("D4 step 2 shows:\n" + screen(second));
        click(second, R.id.btnAddDemand);
        waitFor(() -> Shadows.shadowOf(second).peekNextStartedActivity() != null);
        PayDemandActivity pay = start(PayDemandActivity.class, nextStarted(second));
        String shown = screen(pay);
        System.out.println("D4 pay screen shows:\n" + shown);
        assertTrue(shown.contains("发布成功") && shown.contains("￥599"));
        // Both steps finish once the pay screen opens.
        assertTrue(second.isFinishing() && first.isFinishing());

        // The pay intent's demandId extra names the new demand.
        String detail = call(h -> ApiProvider.getLawyerApi().getDemandDetail(pay.getIntent().getIntExtra("demandId", 0), h));
        System.out.println("D4 the server holds: " + detail);
        assertTrue(detail.matches(".*\"TypeId\":4,.*\"BudgetAmount\":599.0,.*\"Rank\":1,.*\"Images\":\\[\"http[^\"]+-t3.jpg\",\"http[^\"]+\"].*"));
    }

    /**
     * Step one refuses without a type, then without a region; step two refuses without a title,
     * then without a budget. The express toggle adds 99 to ￥2000 and removes it again.
     */
    @Test
    public void publishChecksTypeRegionTitleBudgetAndPictureCount() {
        as(PUBLISHER);
        AddDemandActivity first = start(AddDemandActivity.class);
        click(first, R.id.btnNext);
        assertEquals("请选择协助类型！", lastToast());
        click(first, R.id.cbMarry);
        click(first, R.id.btnNext);
        assertEquals("请选择协助地区！", lastToast());
        click(first, R.id.btnRegion);
        pickRegion(0, 0, 3);
        click(first, R.id.btnNext);
        AddDemandSecondActivity second = start(AddDemandSecondActivity.class, nextStarted(first));
        click(second, R.id.btnAddDemand);
        assertEquals("请描述你的需求", lastToast());
        type(second, R.id.etDemandName, "探望权协商");
        click(second, R.id.btnAddDemand);
        assertEquals("请选择预算金额", lastToast());
        click(second, R.id.tvDemandMoney);
        wheel(R.id.commonWheelView, 18);
        click(second, R.id.btnExpress);
        assertEquals("￥2099", shown(second, R.id.tvTotalAmount));
        click(second, R.id.btnExpress);
        assertEquals("￥2000", shown(second, R.id.tvTotalAmount));
        // After five pictures the sixth tile is the add tile, which refuses and starts no picker.
        addPictures(second, 5);
        ((ViewGroup) second.findViewById(R.id.listPictures)).getChildAt(5).findViewById(R.id.ivPhoto).performClick();
        assertEquals(second.getString(R.string.toast_image_upload_max_five), lastToast());
        assertNull(nextStarted(second));
    }

    /**
     * An unpaid demand can be edited: step one shows its type and region, the type becomes
     * business (3) and the title changes, saving finishes all three screens, and the server keeps
     * 799.0; once paid, the tools are dimmed and the editor starts nothing.
     */
    @Test
    public void publisherEditsUnpaidDemand() {
        as(PUBLISHER);
        // Type 2 shows as land and rank 1 is express, so the stored budget becomes 700 + 99 = 799.
        int id = demand("宅基地纠纷调解", 2, "700", "1");
        DemandDetailActivity detail = myDemand("宅基地纠纷调解");
        click(detail, R.id.btnDemandEditor);
        AddDemandActivity first = start(AddDemandActivity.class, nextStarted(detail));
        assertTrue(checked(first, R.id.cbLand));
        assertEquals("广东省 - 深圳市 - 南山区", shown(first, R.id.btnRegion));
        click(first, R.id.cbBusiness);
        click(first, R.id.btnNext);
        AddDemandSecondActivity second = start(AddDemandSecondActivity.class, nextStarted(first));
        System.out.println("D5 edit step 2 shows:\n" + screen(second));
        assertEquals("宅基地纠纷调解", shown(second, R.id.etDemandName));
        type(second, R.id.etDemandName, "厂房租赁纠纷调解");
        click(second, R.id.btnAddDemand);
        waitForToast("更新任务成功！");
        // The detail finishes too, so the next visit loads the updated demand.
        assertTrue(second.isFinishing() && first.isFinishing() && detail.isFinishing());
        String stored = call(h -> ApiProvider.getLawyerApi().getDemandDetail(id, h));
        assertTrue(stored.contains("\"Title\":\"厂房租赁纠纷调解\"") && stored.contains("\"TypeId\":3")
                && stored.contains("\"BudgetAmount\":799.0"));

        // A balance equal to the 799 price lets payment by balance succeed.
        server.setBalance(server.userIdByPhone(PUBLISHER), 799);
        call(h -> ApiProvider.getLawyerApi().payByBalance(id, h));
        DemandDetailActivity paid = myDemand("厂房租赁纠纷调解");
        assertEquals(0.2f, paid.findViewById(R.id.btnTools).getAlpha(), 0.001);
        click(paid, R.id.btnDemandEditor);
        assertNull(nextStarted(paid));
    }

    /**
     * One demand seen three ways: a visiting lawyer sees the take button but no tools and can open
     * the publisher; after taking, the take button hides and the row shows the taker; the
     * publisher sees tools, no take button, and closing is refused while a lawyer has taken it.
     */
    @Test
    public void detailForVisitorPublisherAndTakingLawyer() {
        as(PUBLISHER);
        int id = demand("债务人财产线索调查", 3, "1500", "0");
        as(LAWYER);
        IndexActivity index = home();
        DemandDetailActivity visitor = openFrom(index, list(index), "债务人财产线索调查");
        String shown = screen(visitor);
        System.out.println("D6 a lawyer visiting sees:\n" + shown);
        assertTrue(shown.contains("债务人财产线索调查\n") && shown.contains("商事") && shown.contains("广东省-深圳市")
                && shown.contains("可抢单") && shown.contains("￥1500") && shown.contains("林晓"));
        assertEquals(View.VISIBLE, visibility(visitor, R.id.btnResolveDemand));
        assertEquals(View.GONE, visibility(visitor, R.id.btnToolsContainer));
        click(visitor, R.id.layoutPublishUser);
        // The publisher area passes the publisher's user id as the lawyerID extra.
        assertEquals(server.userIdByPhone(PUBLISHER), nextStarted(visitor).getIntExtra("lawyerID", 0));

        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        DemandDetailActivity taker = robbedDemand("债务人财产线索调查");
        System.out.println("D6 the taking lawyer sees:\n" + screen(taker));
        assertEquals(View.GONE, visibility(taker, R.id.btnResolveDemand));
        assertEquals("周律", shown(taker, R.id.tvLawyerName));

        as(PUBLISHER);
        DemandDetailActivity manager = myDemand("债务人财产线索调查");
        System.out.println("D6 the publisher sees:\n" + screen(manager));
        assertEquals(View.VISIBLE, visibility(manager, R.id.btnToolsContainer));
        assertEquals(View.GONE, visibility(manager, R.id.btnResolveDemand));
        click(manager, R.id.btnCloseDemand);
        assertEquals("请联系协助律师取消协助后才能关闭任务", lastToast());
    }

    /**
     * Logged out, tapping a row or publishing starts LogonActivity; logged on without
     * authentication, a freshly registered user is sent to AuthenticationActivity instead.
     */
    @Test
    public void openingOrPublishingNeedsLogonAndAuthentication() {
        as(PUBLISHER);
        demand("合同违约金核算", 3, "400", "0");
        logOut();
        IndexActivity index = home();
        ListView list = list(index);
        waitFor(() -> list.getCount() > 1);
        // Position 1 skips the header row.
        list.performItemClick(rowView(list, 1), 1, 1);
        started(index, LogonActivity.class);
        click(index, R.id.btnPublish);
        started(index, LogonActivity.class);

        // Registered directly rather than through as, so this account never submits an
        // authentication.
        register("13600000009", PWD);
        logOut();
        logon("13600000009", PWD);
        list.performItemClick(rowView(list, 1), 1, 1);
        started(index, AuthenticationActivity.class);
        click(index, R.id.btnPublish);
        started(index, AuthenticationActivity.class);
    }

    /**
     * Favouriting toggles through one checkbox; a reopened detail shows it ticked once loaded, and
     * unticking removes the demand from the server's favourite list.
     */
    @Test
    public void favouriteAndUnfavourite() {
        as(PUBLISHER);
        // Type 99 shows as 其他 in list rows.
        demand("继承公证材料准备", 99, "500", "0");
        as(LAWYER);
        IndexActivity index = home();
        DemandDetailActivity detail = openFrom(index, list(index), "继承公证材料准备");
        CheckBox favourite = (CheckBox) detail.findViewById(R.id.btnFavorite);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        waitForToast(detail.getString(R.string.toast_favorite_success));

        DemandDetailActivity again = openFrom(index, list(index), "继承公证材料准备");
        CheckBox ticked = (CheckBox) again.findViewById(R.id.btnFavorite);
        // The box is ticked only after the detail loads its favourite state, so it is awaited.
        waitFor(ticked::isChecked);
        ticked.performClick();
        waitForToast(detail.getString(R.string.toast_delete_favorite_success));
        assertFalse(call(h -> ApiProvider.getCaseApi().getFavoriteDemandList(1, 10, h)).contains("继承公证材料准备"));
    }

    /**
     * The contact sheet offers chat and calling: chat starts ChatActivity for the lawyer, calling
     * without CALL_PHONE toasts 电话功能已经被限制, and with it starts ACTION_CALL to the lawyer's phone;
     * the lawyer info opens the lawyer detail.
     */
    @Test
    public void contactOrViewTheReceivingLawyer() {
        as(PUBLISHER);
        int id = demand("交通事故责任认定", 4, "600", "0");
        as(LAWYER);
        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        as(PUBLISHER);
        DemandDetailActivity detail = myDemand("交通事故责任认定");
        System.out.println("D15 the receiving lawyer row shows:\n" + texts(detail.findViewById(R.id.lawyerListView)));
        int lawyer = server.userIdByPhone(LAWYER);
        click(detail, R.id.btnContact);
        sheet("站内信");
        assertEquals(lawyer, started(detail, ChatActivity.class).getIntExtra("userId", 0));
        // callPermission edits the requested permissions that Robolectric grants, so the denial
        // holds for the next click.
        callPermission(false);
        click(detail, R.id.btnContact);
        sheet("打电话");
        assertEquals("电话功能已经被限制", lastToast());
        callPermission(true);
        click(detail, R.id.btnContact);
        sheet("打电话");
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the lawyer's account phone.
        assertEquals("tel:" + LAWYER, call.getDataString());
        click(detail, R.id.layoutLawyerInfo);
        assertEquals(lawyer, started(detail, LawyerDetailActivity.class).getIntExtra("lawyerID", 0));
    }

    /**
     * A user with no demands sees 暂无数据; with eleven, page one holds ten, newest first, and
     * scrolling loads the eleventh. Rows here open the detail as manager, and reopening starts
     * again from the newest.
     */
    @Test
    public void myPublishedDemandsPageAndStartAgainOnTheFirstPage() {
        as(LAWYER);
        MyDemandListActivity none = start(MyDemandListActivity.class, fromMe(R.id.layoutPublishDemand));
        waitFor(() -> screen(none).contains("暂无数据"));
        as(PUBLISHER);
        // Eleven demands are one more than a page of ten.
        for (int i = 1; i <= 11; i++) demand("劳动仲裁材料代交" + i, 99, "300", "0");
        MyDemandListActivity mine = start(MyDemandListActivity.class, fromMe(R.id.layoutPublishDemand));
        ListView list = list(mine);
        // This list has no header row, unlike the home list, so ten rows give a count of 10.
        waitFor(() -> list.getCount() == 10);
        System.out.println("D16 my published demands, first row:\n" + row(list, 0));
        assertTrue(row(list, 0).startsWith("劳动仲裁材料代交11\n深圳市 / 其他\n￥300\n"));
        scrollToEnd(list, mine);
        waitFor(() -> list.getCount() > 10);
        list.performItemClick(rowView(list, 0), 0, 0);
        assertTrue(nextStarted(mine).getBooleanExtra("isManager", false));

        MyDemandListActivity again = start(MyDemandListActivity.class, fromMe(R.id.layoutPublishDemand));
        waitFor(() -> list(again).getCount() > 0);
        assertTrue(row(list(again), 0).startsWith("劳动仲裁材料代交11\n"));
    }

    @Test
    public void myTakenDemands() {
        as(PUBLISHER);
        int id = demand("房屋买卖过户见证", 1, "1000", "0");
        as(LAWYER);
        call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        MyRobDemandActivity taken = start(MyRobDemandActivity.class, fromMe(R.id.layoutRobDemand));
        ListView list = list(taken);
        waitFor(() -> list.getCount() > 0);
        System.out.println("D17 taken demands show:\n" + shown(taken, R.id.tvTitle) + "\n" + row(list, 0));
        assertEquals("抢的任务", shown(taken, R.id.tvTitle));
        // Type 1 shows as 房产.
        assertTrue(row(list, 0).startsWith("房屋买卖过户见证\n深圳市 / 房产\n￥1000\n"));
        list.performItemClick(rowView(list, 0), 0, 0);
        assertTrue(nextStarted(taken).getBooleanExtra("isResolve", false));
    }

    /**
     * The favourites pager's first page lists the newest favourite first; rows open the detail by
     * demandID, and a left swipe reveals 删除, which removes one row after the toast and shows 暂无收藏
     * after the last.
     */
    @Test
    public void myFavouriteDemandsWithSwipeDelete() {
        as(PUBLISHER);
        int a = demand("遗嘱效力确认", 5, "400", "0");
        int b = demand("商标侵权证据保全", 3, "900", "0");
        as(LAWYER);
        call(h -> ApiProvider.getCaseApi().addFavorite(a, h));
        call(h -> ApiProvider.getCaseApi().addFavorite(b, h));
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class, fromMe(R.id.btnMyFavorite));
        ViewPager pager = (ViewPager) favourites.findViewById(R.id.list);
        // The pager adapter's first fragment holds the demand favourites list.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        ListView list = ((PullToRefreshBase<ListView>) page.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> list.getCount() == 2);
        // Runs pending layout so the rows exist as list children for swipeLeft and getChildAt.
        idle();
        System.out.println("D18 favourite demands show:\n" + texts(page));
        assertTrue(row(list, 0).startsWith("商标侵权证据保全"));
        list.performItemClick(rowView(list, 0), 0, 0);
        assertEquals(b, nextStarted(favourites).getIntExtra("demandID", 0));

        swipeLeft(list, 0);
        find(list.getChildAt(0), "删除").performClick();
        waitForToast(favourites.getString(R.string.toast_delete_favorite_success));
        waitFor(() -> list.getCount() == 1);
        assertTrue(row(list, 0).startsWith("遗嘱效力确认"));
        // The list lays out again after the deletion before the next swipe looks for its first
        // child.
        idle();
        swipeLeft(list, 0);
        find(list.getChildAt(0), "删除").performClick();
        waitFor(() -> texts(page).contains("暂无收藏"));
    }

    /**
     * Publishing with one picture: a failing upload shows unknow_fail and leaves the screen ready
     * for another try, an empty save answer shows get_lawyer_list_fail, and an edit with an empty
     * update answer shows the same.
     */
    @Test
    public void publishOrEditWhenTheServerFails() throws Exception {
        as(PUBLISHER);
        AddDemandSecondActivity second = marriageDemandSecondStep(3);
        type(second, R.id.etDemandName, "继承纠纷调解");
        click(second, R.id.tvDemandMoney);
        wheel(R.id.commonWheelView, 3);
        addPictures(second, 1);
        try (AutoCloseable upload = answer("file/uploadImage", 500, "")) {
            click(second, R.id.btnAddDemand);
            waitForToast(second.getString(R.string.unknow_fail));
        }
        // After the failure the latest dialog is closed and the publish button enabled again, so a
        // second try can be made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(second.findViewById(R.id.btnAddDemand).isEnabled());
        try (AutoCloseable save = answer("demand/addDemand", 0, "")) {
            click(second, R.id.btnAddDemand);
            waitForToast(second.getString(R.string.get_lawyer_list_fail));
        }

        demand("股权转让协议审查", 3, "600", "0");
        DemandDetailActivity detail = myDemand("股权转让协议审查");
        click(detail, R.id.btnDemandEditor);
        AddDemandActivity editFirst = start(AddDemandActivity.class, nextStarted(detail));
        click(editFirst, R.id.btnNext);
        AddDemandSecondActivity edit = start(AddDemandSecondActivity.class, nextStarted(editFirst));
        // Clears earlier toasts so only a toast from this click can match the same text.
        org.robolectric.shadows.ShadowToast.reset();
        try (AutoCloseable update = answer("demand/updateDemand", 0, "")) {
            click(edit, R.id.btnAddDemand);
            waitForToast(edit.getString(R.string.get_lawyer_list_fail));
        }
    }

    /**
     * With the type list failing, the screen still resets and returns its other choices: reset
     * unticks the status box, and OK returns payStatus 1 and no demandType.
     */
    @Test
    public void filterResetsAndAppliesWhenTheTypesFailedToLoad() throws Exception {
        FilterDemandActivity filter;
        try (AutoCloseable types = answer("demand/getDemandTypeList", 0, "")) {
            filter = start(FilterDemandActivity.class);
            waitForToast(filter.getString(R.string.get_lawyer_list_fail));
        }
        click(filter, R.id.cbDemandInit);
        click(filter, R.id.btnResetFilter);
        assertFalse(checked(filter, R.id.cbDemandInit));
        click(filter, R.id.cbMoneyNoPay);
        click(filter, R.id.btnOK);
        Intent result = Shadows.shadowOf(filter).getResultIntent();
        assertEquals("1", result.getStringExtra("payStatus"));
        assertNull(result.getStringExtra("demandType"));
    }

    /**
     * All 21 demands are published by one new user and taken by another, so the published and
     * taken lists run the same paging checks with their own request paths.
     */
    @Test
    public void myDemandListsAskForEachPageOnceAndAgainAfterAFailure() throws Exception {
        as("13600000011");
        int[] ids = new int[21];
        // The titles carry the index 0 to 20, so the oldest, 合同违约取证0, ends up last at position 20.
        for (int i = 0; i < ids.length; i++) ids[i] = demand("合同违约取证" + i, 1, "300", "0");
        pages(start(MyDemandListActivity.class, fromMe(R.id.layoutPublishDemand)), "demand/getMyDemand");
        as("13600000012");
        for (int id : ids) call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        pages(start(MyRobDemandActivity.class, fromMe(R.id.layoutRobDemand)), "demand/getMyResolveDemand");
    }

    /**
     * 21 demands: a second stop at the bottom while page 2 is pending, a failed page 3, a pull-down
     * refresh with no network and one that fails.
     */
    private static void pages(Activity screen, String path) throws Exception {
        ListView list = list(screen);
        // Both list screens act as their own scroll listener.
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) screen;
        PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) screen.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 10);
        scrollToEnd(list, listener);
        // Reporting idle again before page two arrives checks that the page is asked for once; the
        // count must then be exactly 20.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Answered after every list request sent before it.
        call(h -> ApiProvider.getLawyerApi().getDemandTypes(h));
        // Idling the main looper then runs every answer already delivered.
        idle();
        assertEquals(20, list.getCount());
        org.robolectric.shadows.ShadowToast.reset();
        // Page three fails once; the next scroll must ask for it again and bring the 21st row.
        try (AutoCloseable failing = answer(path, 500, "")) {
            scrollToEnd(list, listener);
            waitForToast(screen.getString(R.string.get_lawyer_list_fail));
        }
        scrollToEnd(list, listener);
        waitFor(() -> list.getCount() == 21);
        // The oldest demand is last because titles were numbered in publishing order.
        assertTrue(row(list, 20).startsWith("合同违约取证0\n"));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed only while the refresh starts and restored right after; the
        // refresh must still end and leave the list with 0 rows.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        refresh.setRefreshing();
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(0, list.getCount());
        // A refresh answered with 500 must also end the refreshing state.
        try (AutoCloseable failing = answer(path, 500, "")) {
            refresh.setRefreshing();
            waitFor(() -> !refresh.isRefreshing());
        }
    }

    /**
     * Reusing the first type's cell as convertView for position 1, as the grid does on scroll,
     * must bind the box to the second type: the tick survives another rebind and OK returns the
     * second type's id.
     */
    @Test
    public void filterTypeRowRecycledForAnotherType() {
        as(PUBLISHER);
        FilterDemandActivity filter = start(FilterDemandActivity.class);
        GridView types = (GridView) filter.findViewById(R.id.gvTypeList);
        waitFor(() -> types.getAdapter() != null && types.getChildCount() == 6);
        // The first type's row is recycled for the second type, as scrolling does, and its box is ticked.
        View row = types.getAdapter().getView(1, types.getChildAt(0), types);
        // click on a View looks for the id below it.
        click(row, R.id.cbType);
        assertTrue(((CheckBox) types.getAdapter().getView(1, row, types).findViewById(R.id.cbType)).isChecked());
        click(filter, R.id.btnOK);
        int second = ((cn.melrerix.app.model.APIModel.DemandTypeListModel.ResultModel) types.getAdapter().getItem(1)).getTypeId();
        assertEquals(String.valueOf(second), Shadows.shadowOf(filter).getResultIntent().getStringExtra("demandType"));
    }

    /**
     * A demand with two picture URLs taken by two lawyers; the second lawyer row and second
     * picture cell are built on recycled first views, and clicking them must open the second
     * lawyer and the picture at index 1.
     */
    @Test
    public void detailRowsRecycledForAnotherLawyerOrPicture() {
        as(PUBLISHER);
        String body = call(h -> ApiProvider.getLawyerApi().addDemand("合同违约取证", "广东省", "深圳市", "南山区", "3", "500", "",
                cn.melrerix.app.util.DateUtil.getFiveDaysLaterDate(), "http://localhost/a.jpg,http://localhost/b.jpg", 0, "0", h));
        // The id is pulled out of the JSON text by a regex that keeps only the digits after
        // "DemandId":.
        int id = Integer.parseInt(body.replaceAll(".*\"DemandId\":(\\d+).*", "$1"));
        for (String lawyer : new String[]{LAWYER, "13600000003"}) {
            as(lawyer);
            call(h -> ApiProvider.getLawyerApi().resolveDemand(id, h));
        }
        as(PUBLISHER);
        DemandDetailActivity detail = myDemand("合同违约取证");
        ListView lawyers = (ListView) detail.findViewById(R.id.lawyerListView);
        View row = lawyers.getAdapter().getView(1, lawyers.getAdapter().getView(0, null, lawyers), lawyers);
        click(row, R.id.layoutLawyerInfo);
        int shown = ((cn.melrerix.app.model.APIModel.DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel) lawyers.getAdapter().getItem(1)).getLawyerId();
        assertEquals(server.userIdByPhone("13600000003"), shown);
        assertEquals(shown, started(detail, LawyerDetailActivity.class).getIntExtra("lawyerID", 0));
        GridView pictures = (GridView) detail.findViewById(R.id.gvImageList);
        View cell = pictures.getAdapter().getView(1, pictures.getAdapter().getView(0, null, pictures), pictures);
        click(cell, R.id.ivDemandPicItem);
        // current_item carries the index of the clicked picture.
        assertEquals(1, nextStarted(detail).getIntExtra("current_item", -1));
    }

    /**
     * Deleting the second of two pictures leaves two tiles, the second being the add tile again.
     */
    @Test
    public void deletedPictureTileShowsThePlusAgain() {
        as(PUBLISHER);
        AddDemandSecondActivity second = marriageDemandSecondStep(0);
        addPictures(second, 2);
        ViewGroup tiles = (ViewGroup) second.findViewById(R.id.listPictures);
        tiles.getChildAt(1).findViewById(R.id.ivPhoto).performClick();
        sheet("删除");
        idle();
        // The second photo's tile now holds the add button.
        assertEquals(2, tiles.getChildCount());
        assertEquals(R.mipmap.icon_button_add_pic, icon(tiles.getChildAt(1), R.id.ivPhoto));
    }

    /**
     * The region picker copes with a province lacking a city list and a city lacking a district
     * list, showing empty parts in the button text; AppContext's static tables are extended in
     * place and restored in finally.
     */
    @Test
    public void regionPickerWithoutSubLists() {
        FilterDemandActivity filter = start(FilterDemandActivity.class);
        click(filter, R.id.btnRegion);
        popup().dismiss();
        // The tables as the parser builds them from a region file whose 香港特别行政区 has no province
        // array and whose 三沙市 has no city array.
        String[] names = AppContext.provinceNames;
        // copyOf adds two null slots, filled next, so the new provinces sit after every existing
        // one at names.length and names.length + 1.
        AppContext.provinceNames = java.util.Arrays.copyOf(names, names.length + 2);
        AppContext.provinceNames[names.length] = "香港特别行政区";
        AppContext.provinceNames[names.length + 1] = "海南省";
        AppContext.citiesByProvince.put("海南省", new String[]{"海口市", "三沙市"});
        AppContext.districtsByCity.put("海口市", new String[]{"美兰区"});
        try {
            click(filter, R.id.btnRegion);
            pickRegion(names.length, 0, 0);
            // That province has no cities in the tables, so city and district come out as empty
            // strings between the separators.
            assertEquals("香港特别行政区 -  - ", shown(filter, R.id.btnRegion));
            click(filter, R.id.btnRegion);
            pickRegion(names.length + 1, 1, 0);
            assertEquals("海南省 - 三沙市 - ", shown(filter, R.id.btnRegion));
            click(filter, R.id.btnRegion);
            // Confirming without moving the wheels keeps the region chosen last.
            click(popup().getContentView(), R.id.btn_myinfo_sure);
            assertEquals("海南省 - 三沙市 - ", shown(filter, R.id.btnRegion));
        } finally {
            // Restored even when an assertion fails, since the tables are static and read by other
            // tests.
            AppContext.provinceNames = names;
            AppContext.citiesByProvince.remove("海南省");
            AppContext.districtsByCity.remove("海口市");
        }
        // Opened again on a region no longer listed, the picker shows and reports the first entries.
        click(filter, R.id.btnRegion);
        click(popup().getContentView(), R.id.btn_myinfo_sure);
        assertEquals("北京市 - 北京市 - 东城区", shown(filter, R.id.btnRegion));
    }

    /**
     * Position 0 is a header that opens nothing; a failed page two and a retry with a second idle
     * report load it once, giving 21 (header plus 20), and an offline refresh leaves only the
     * header and shows the no-network text.
     */
    @Test
    public void homeListSkipsItsHeaderLoadsEachPageOnceAndRefreshesOffline() throws Exception {
        as(PUBLISHER);
        for (int i = 1; i <= 21; i++) demand("股权转让协议审查" + i, 3, "500", "0");
        as(LAWYER);
        IndexActivity index = home();
        DemandFragment fragment = (DemandFragment) index.getSupportFragmentManager().findFragmentByTag("tag_index");
        ListView list = list(index);
        // One header row plus a page of ten.
        waitFor(() -> list.getCount() == 11);
        list.performItemClick(rowView(list, 0), 0, 0);
        assertNull(nextStarted(index));

        // The failed attempt must not count as a loaded page; settle lets its answer run.
        try (AutoCloseable down = answer("demand/getDemandList", 500, "")) {
            scrollToEnd(list, fragment);
            settle();
        }
        scrollToEnd(list, fragment);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() > 11);
        settle();
        assertEquals(21, list.getCount());
        assertTrue(row(list, 11).startsWith("股权转让协议审查11\n"));

        offline();
        ((PullToRefreshBase<?>) index.findViewById(R.id.list)).setRefreshing();
        idle();
        // Only the header row remains after the offline refresh.
        assertEquals(1, list.getCount());
        assertFalse(texts(list).contains("股权转让协议审查"));
        assertTrue(texts(index.findViewById(R.id.empty)).contains(index.getString(R.string.info_no_net)));
    }

    /**
     * A failing delete keeps the row and shows unknow_fail; a delete whose reload fails shows
     * get_lawyer_list_fail and leaves the list empty; then a refresh is started and the activity
     * destroyed before its answer, which settle lets arrive.
     */
    @Test
    public void favouriteDemandsAfterAFailedReloadOrLeavingBeforeTheAnswer() throws Exception {
        as(PUBLISHER);
        int a = demand("专利许可合同起草", 3, "700", "0");
        as(LAWYER);
        call(h -> ApiProvider.getCaseApi().addFavorite(a, h));
        Intent open = fromMe(R.id.btnMyFavorite);
        // Built with an ActivityController so the test can pause, stop and destroy the screen
        // itself.
        ActivityController<MyFavoriteActivity> screen = Robolectric.buildActivity(MyFavoriteActivity.class, open).setup();
        MyFavoriteActivity favourites = screen.get();
        View page = ((FragmentPagerAdapter) ((ViewPager) favourites.findViewById(R.id.list)).getAdapter()).getItem(0).getView();
        ListView list = ((PullToRefreshBase<ListView>) page.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> position(list, "专利许可合同起草") == 0);
        idle();
        try (AutoCloseable lost = answer("favorite/deleteDemandFavorite", 500, "")) {
            swipeLeft(list, 0);
            find(list.getChildAt(0), "删除").performClick();
            waitForToast(favourites.getString(R.string.unknow_fail));
        }
        try (AutoCloseable down = answer("favorite/getDemandFavoriteList", 500, "")) {
            swipeLeft(list, 0);
            find(list.getChildAt(0), "删除").performClick();
            waitForToast(favourites.getString(R.string.get_lawyer_list_fail));
        }
        assertEquals(0, list.getCount());
        assertFalse(texts(list).contains("专利许可合同起草"));

        ((PullToRefreshBase<?>) page.findViewById(R.id.list)).setRefreshing();
        screen.pause().stop().destroy();
        settle();
    }

    // ------------------------------------------------------------------ helpers

    private static void offline() {
        // Clearing the active network makes connectivity checks see no connection; nothing here
        // restores it.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the stand-in's answers arrive and run for a second. */
    private static void settle() {
        // Waits a wall-clock second rather than a fixed number of looper turns.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Grants or takes back CALL_PHONE (Robolectric grants the app whatever its manifest asks for). */
    private static void callPermission(boolean granted) {
        // The package info's own requestedPermissions array is edited in place.
        String[] asked = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).requestedPermissions;
        for (int i = 0; i < asked.length; i++) {
            // A denied permission gets a trailing dash so it no longer equals CALL_PHONE;
            // startsWith finds it again in either form.
            if (asked[i].startsWith(Manifest.permission.CALL_PHONE)) asked[i] = Manifest.permission.CALL_PHONE + (granted ? "" : "-");
        }
    }

    /** Logs on as this user; the first time it registers it and has the server review a valid lawyer authentication. */
    private static void as(String phone) {
        // Logs out first so registration and logon never run under another user's token.
        logOut();
        if (server.userIdByPhone(phone) == 0) {
            register(phone, PWD);
            logon(phone, PWD);
            // The identity number ends with the phone minus its first three digits, e.g.
            // "440302010" + "00000002", so each account's number differs.
            String name = phone.equals(PUBLISHER) ? "林晓" : "周律";
            call(h -> ApiProvider.getCommonApi().saveAuthentication(name, "广东省", "深圳市", "南山区",
                    "440302010" + phone.substring(3), "南山律师事务所", "101", "", h));
            // Logs out after authenticating; the logon below then runs for every call, registered
            // or not.
            logOut();
        }
        logon(phone, PWD);
    }

    private static void logOut() {
        // Both the static token and the stored token are cleared.
        UserPrefs.token = "";
        UserPrefs.getInstance().setLoginUserToken("");
    }

    /** Step 1 of a new marriage demand in the first province's first city and the given district; returns step 2. */
    private static AddDemandSecondActivity marriageDemandSecondStep(int district) {
        AddDemandActivity first = start(AddDemandActivity.class);
        click(first, R.id.cbMarry);
        click(first, R.id.btnRegion);
        // Province 0 and city 0; only the district index comes from the caller.
        pickRegion(0, 0, district);
        click(first, R.id.btnNext);
        return start(AddDemandSecondActivity.class, nextStarted(first));
    }

    /** Publishes a demand as AddDemandSecondActivity sends it (deadline five days on); returns its id. */
    private static int demand(String title, int type, String budget, String rank) {
        // Defaults to Guangdong and Shenzhen, where the district becomes 南山区.
        return demand(title, type, budget, rank, "广东省", "深圳市");
    }

    private static int demand(String title, int type, String budget, String rank, String province, String city) {
        // The district follows the city: 南山区 for 深圳市, 西湖区 for 杭州市, 玄武区 for any other.
        String district = city.equals("深圳市") ? "南山区" : city.equals("杭州市") ? "西湖区" : "玄武区";
        String body = call(h -> ApiProvider.getLawyerApi().addDemand(title, province, city, district, String.valueOf(type),
                budget, "", cn.melrerix.app.util.DateUtil.getFiveDaysLaterDate(), "", 0, rank, h));
        // An answer without DemandId leaves the body unchanged, so parseInt throws.
        return Integer.parseInt(body.replaceAll(".*\"DemandId\":(\\d+).*", "$1"));
    }

    /** IndexActivity on its home tab (Robolectric's TabHost does not select the first tab by itself). */
    private static IndexActivity home() {
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_index");
        // The list exists only once the tab's fragment has built its view.
        waitFor(() -> index.findViewById(R.id.list) != null);
        return index;
    }

    /** The intent that the Me tab's entry starts. */
    private static Intent fromMe(int entry) {
        IndexActivity index = start(IndexActivity.class);
        ((TabHost) index.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tag_me");
        // The Me tab's content is built on the main looper, so it is idled before its entry is
        // clicked.
        idle();
        index.findViewById(entry).performClick();
        return nextStarted(index);
    }

    private static DemandDetailActivity myDemand(String title) {
        MyDemandListActivity mine = start(MyDemandListActivity.class, fromMe(R.id.layoutPublishDemand));
        return openFrom(mine, list(mine), title);
    }

    private static DemandDetailActivity robbedDemand(String title) {
        MyRobDemandActivity taken = start(MyRobDemandActivity.class, fromMe(R.id.layoutRobDemand));
        return openFrom(taken, list(taken), title);
    }

    /** Taps the row with this title and opens the detail it asks for, loaded. */
    private static DemandDetailActivity openFrom(Activity screen, ListView list, String title) {
        // Waits for the row, then reads its position again outside the lambda.
        waitFor(() -> position(list, title) >= 0);
        int p = position(list, title);
        list.performItemClick(rowView(list, p), p, p);
        DemandDetailActivity detail = start(DemandDetailActivity.class, nextStarted(screen));
        // The loading bar hides once the detail's data has arrived.
        waitFor(() -> visibility(detail, R.id.loading_bar) == View.GONE);
        return detail;
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshBase<ListView>) screen.findViewById(R.id.list)).getRefreshableView();
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
        // setSelection moves to the last row, idle lays the list out there, and only then is the
        // idle scroll state reported to the listener.
        list.setSelection(list.getCount() - 1);
        idle();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int position(ListView list, String title) {
        // Matching the whole first line keeps a title such as 土地确权咨询1 from matching 土地确权咨询10.
        for (int i = 0; i < list.getCount(); i++) if (row(list, i).startsWith(title + "\n")) return i;
        return -1;
    }

    private static View rowView(ListView list, int position) {
        // A null convertView builds a fresh row each time from the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(ListView list, int position) {
        return texts(rowView(list, position));
    }

    private static int icon(View row, int id) {
        // Robolectric records which resource each drawable was created from, so icons are compared
        // by resource id.
        return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Accepts an Activity or a View as the place to look up the id.
     */
    private static void click(Object where, int id) {
        (where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id)).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int visibility(Object where, int id) {
        // Same dual lookup as click, returning the view's visibility.
        return (where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id)).getVisibility();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view below root that shows this text. */
    private static View find(View root, String text) {
        // Matches the whole text exactly, not a substring.
        return first(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    /**
     * Depth-first with a parent before its children; returns null when nothing matches.
     */
    private static <T extends View> T first(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    private static void sheet(String item) {
        // Clicks the item in the latest dialog without checking that the dialog closes.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickRegion(int province, int city, int district) {
        // The three wheels are set directly, then the confirm button reads them.
        View v = popup().getContentView();
        ((WheelView) v.findViewById(R.id.wv_address_province)).setCurrentItem(province);
        ((WheelView) v.findViewById(R.id.wv_address_city)).setCurrentItem(city);
        ((WheelView) v.findViewById(R.id.wv_address_area)).setCurrentItem(district);
        click(v, R.id.btn_myinfo_sure);
    }

    private static void wheel(int wheelId, int item) {
        View v = popup().getContentView();
        ((WheelView) v.findViewById(wheelId)).setCurrentItem(item);
        // Value pickers confirm with btn_sure, the region picker with btn_myinfo_sure.
        click(v, R.id.btn_sure);
    }

    /** Adds pictures as a person does: the add tile, 从手机相册选择, ticks in the picker, 完成. */
    private static void addPictures(AddDemandSecondActivity screen, int count) {
        // Writes photo0.jpg upward as 40 × 30 JPEGs so the picker finds real images in DCIM.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.listPictures);
        idle();
        // The last tile is taken to be the add tile.
        tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.ivPhoto).performClick();
        sheet("从手机相册选择");
        Intent pick = nextStarted(screen);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick);
        ListView grid = first(picker.getWindow().getDecorView(), ListView.class, v -> true);
        // Ticks the first count entries of the picker's list.
        for (int i = 0; i < count; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        find(picker.getWindow().getDecorView(), "完成").performClick();
        // The picker's result is handed back by hand, as Robolectric does not deliver it.
        Shadows.shadowOf(screen).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        idle();
    }

    /** A left swipe across the list row at this position, as a finger makes it. */
    private static void swipeLeft(ListView list, int position) {
        // Child index is the adapter position minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The finger starts at 80% of the list's width, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart, 60 px each, take the finger 300 px left, and the up event ends
        // at that same point.
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
    }
}
