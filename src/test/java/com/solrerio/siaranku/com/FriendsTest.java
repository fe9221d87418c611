/*
 * Tests the friend-list screen end to end against a local Backend server: before each test the
 * server starts, seed user 101 gets a stored signed-in session, and Drive walks the app from
 * launch through HomeS and ProfileS into FriendListS. The tests then tap views, wait for server
 * replies and toasts, and check counts, visibility and the user fields kept in SiarankuUser. The
 * server is stopped after each test.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerio.siaranku.com.caches.SiarankuUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Backend;

/**
 * FriendListS for seed user 101 (Rina: friend Budi, requests from Dewi and Tono), opened from Profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Backend backend;
    private Drive drive;
    /**
     * The FriendListS activity reached in setup; one test reassigns it to ProfileS, after which
     * the helpers below read that screen.
     */
    private Activity friends;

    @Before
    public void openFriendList() {
        backend = Backend.start(Backend.PORT);
        // The session is stored before launch, so the launcher path can reach HomeS; run waits up
        // to 60 seconds for it.
        Drive.signIn(backend, "101", "Rina");
        drive = Drive.launch().run("HomeS", null, 60);
        drive.front.findViewById(R.id.homeS_btnPF).performClick();
        // ProfileS's reply is in first
        drive.run("ProfileS", null, 5).idle(1).front.findViewById(R.id.proS_lyout_fList).performClick();
        // The two idle seconds let the list replies arrive before any test reads counts or rows.
        friends = drive.run("FriendListS", null, 5).idle(2).front;
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    private String text(int id) {
        return ((TextView) friends.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return friends.findViewById(id).getVisibility();
    }

    private void click(int id) {
        friends.findViewById(id).performClick();
    }

    /** Taps a button in row pos of a list, as the adapter binds it. */
    private void clickInRow(int list, int pos, int button) {
        ListView lv = (ListView) friends.findViewById(list);
        // getView with a null convertView builds a fresh row that is not attached to the list, but
        // its button still runs the listener the adapter set; the idle after it gives the server
        // reply time.
        lv.getAdapter().getView(pos, null, lv).findViewById(button).performClick();
        drive.idle(2);
    }

    private void openMenuOfFirstFriend() {
        ListView lv = (ListView) friends.findViewById(R.id.friendL_lv_friendL);
        // Clicking row 0 with id 0 fires the list's item listener for Budi, the only seeded
        // friend, which opens the friend menu.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        drive.idle(1);
    }

    @Test
    public void theListsShowWithTheirCountsAndToggleOnTheirHeaders() {
        assertEquals("Friend Request (2)", text(R.id.friendL_tv_friendReq));
        assertEquals("Friend List (1)", text(R.id.friendL_tv_friendList));
        assertEquals(View.VISIBLE, shown(R.id.friendL_lv_friendR));
        assertEquals(View.GONE, shown(R.id.loader_root));
        ListView requests = (ListView) friends.findViewById(R.id.friendL_lv_friendR);
        assertEquals("Dewi", ((TextView) requests.getAdapter().getView(0, null, requests)
                .findViewById(R.id.drawerF_tv_name)).getText().toString());

        // Each header tap flips its list between VISIBLE and GONE, so two taps bring it back.
        click(R.id.friendL_friendReq);
        assertEquals(View.GONE, shown(R.id.friendL_lv_friendR));
        click(R.id.friendL_friendReq);
        assertEquals(View.VISIBLE, shown(R.id.friendL_lv_friendR));
        click(R.id.friendL_friendList);
        assertEquals(View.GONE, shown(R.id.friendL_lv_friendL));
        click(R.id.friendL_friendList);
        assertEquals(View.VISIBLE, shown(R.id.friendL_lv_friendL));
    }

    @Test
    public void acceptingOneRequestAndRejectingAnotherReloadsTheLists() {
        // Accepting Dewi in row 0 gives requests 2 to 1 and friends 1 to 2; Tono then moves to row
        // 0, and rejecting him gives requests 1 to 0 with friends still at 2.
        clickInRow(R.id.friendL_lv_friendR, 0, R.id.drawerF_btnAccept);
        Drive.awaitToast("Friend request accepted");
        assertEquals("Friend Request (1)", text(R.id.friendL_tv_friendReq));
        assertEquals("Friend List (2)", text(R.id.friendL_tv_friendList));

        clickInRow(R.id.friendL_lv_friendR, 0, R.id.drawerF_btnReject);
        Drive.awaitToast("Friend request rejected");
        assertEquals("Friend Request (0)", text(R.id.friendL_tv_friendReq));
        assertEquals("Friend List (2)", text(R.id.friendL_tv_friendList));
        assertEquals("2", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsNFR());
        friends.onBackPressed();
        // run lets Drive.back hand FriendListS's result to ProfileS; friends now points at
        // ProfileS.
        friends = drive.run("ProfileS", null, 1).front;
        assertEquals(View.GONE, shown(R.id.proS_img_nFR)); // follows the count handed back
    }

    @Test
    public void transferringCoinsStoresTheNewBalanceAndAnAmountTooLargeIsRefused() {
        openMenuOfFirstFriend();
        click(R.id.confirmFL_transCoin);
        assertEquals(View.VISIBLE, shown(R.id.transC_root));
        assertEquals("Budi", text(R.id.transC_tv_name));
        SiarankuUser me = new SiarankuUser(RuntimeEnvironment.getApplication());
        String before = me.getUsCN();

        ((EditText) friends.findViewById(R.id.transC_ed_coin)).setText("501");
        click(R.id.transC_btn_trans);
        drive.idle(2);
        Drive.awaitToast("Not enough coins");
        assertEquals(View.VISIBLE, shown(R.id.transC_root));
        assertEquals(before, me.getUsCN());

        ((EditText) friends.findViewById(R.id.transC_ed_coin)).setText("100");
        click(R.id.transC_btn_trans);
        drive.idle(2);
        Drive.awaitToast("100 coins sent to Budi");
        assertEquals("400", me.getUsCN());
        assertEquals(View.GONE, shown(R.id.transC_root));
        assertEquals(View.GONE, shown(R.id.confirmFL_lyout_menu));
    }

    @Test
    public void deletingAFriendAfterTheConfirmDialogEmptiesTheList() {
        openMenuOfFirstFriend();
        click(R.id.confirmFL_delFriend);
        // Deleting asks first through the confirm dialog; nothing reaches the server until yes is
        // tapped.
        assertEquals(View.VISIBLE, shown(R.id.errDialog_root));
        assertEquals("Budi will be removed from your friend list", text(R.id.errDialog_tv_msg));
        click(R.id.errDialog_btn_yes);
        drive.idle(2);
        Drive.awaitToast("Friend removed");
        assertEquals("Friend List (0)", text(R.id.friendL_tv_friendList));
        assertEquals("0", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsNFR());
        assertEquals(View.GONE, shown(R.id.confirmFL_lyout_menu));
    }

    @Test
    public void backClosesTheTransferBoxTheDialogAndTheMenuThenHandsBackThePendingCount() {
        openMenuOfFirstFriend();
        click(R.id.confirmFL_transCoin);
        // Back closes the innermost layer first: the transfer box, then the dialog, then the menu;
        // only a press with none of them open finishes the screen.
        friends.onBackPressed();
        assertEquals(View.GONE, shown(R.id.transC_root));
        assertEquals(View.VISIBLE, shown(R.id.confirmFL_lyout_menu));
        click(R.id.confirmFL_delFriend);
        friends.onBackPressed();
        assertEquals(View.GONE, shown(R.id.errDialog_root));
        assertEquals(View.VISIBLE, shown(R.id.confirmFL_lyout_menu));
        friends.onBackPressed();
        assertEquals(View.GONE, shown(R.id.confirmFL_lyout_menu));
        assertFalse(friends.isFinishing());

        friends.onBackPressed();
        assertTrue(friends.isFinishing());
        Intent out = Shadows.shadowOf(friends).getResultIntent();
        // The count comes back under the key held in the lg_n_f_req string resource, which
        // ProfileS reads when it gets the result.
        assertEquals("2", out.getStringExtra(friends.getString(R.string.lg_n_f_req)));
    }
}
