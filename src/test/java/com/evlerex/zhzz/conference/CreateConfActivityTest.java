/*
 * Drives conference creation under Robolectric, from the conference list through the create form,
 * the org-tree picker and back. The create form's validation toasts are checked first, then a
 * conference type is picked from a dialog and a member from the tree, and the conference is
 * created. The result is checked three ways: the list reloads with a second row, the stored
 * conference read back through CHDZService has the chosen type and member, and an MQTT subscriber
 * on the member's topic receives a JOIN_CONFERENCE push. A second test rebinds the org-tree and
 * grid adapters to a nameless member.
 */
package com.evlerex.zhzz.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evlerex.CHDZService;
import com.evlerex.common.proto.PushMessageProto;
import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.TestSupport;
import com.evlerex.zhzz.conference.adapter.OrgInfoAdapter;
import com.evlerex.zhzz.conference.adapter.ParticipantGridAdapter;
import com.evlerex.zhzz.utils.Globals;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.evlerex.zhzz.TestSupport.app;
import static com.evlerex.zhzz.TestSupport.latestToast;
import static com.evlerex.zhzz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leader creates a conference with a member picked from the org tree. */
@RunWith(RobolectricTestRunner.class)
public class CreateConfActivityTest {
    /**
     * Only the first test creates a session; tearDown closes it when it is non-null, so the
     * adapter test needs no session.
     */
    private ConfSession session;
    /**
     * Connected only once the form is filled in; tearDown disconnects it before closing it, and
     * does both before closing the session.
     */
    private MqttClient invitee;

    @After
    public void tearDown() throws Exception {
        if (invitee != null) {
            invitee.disconnect();
            invitee.close();
        }
        if (session != null) {
            session.close();
        }
    }

    @Test
    public void createdConferenceIsStoredListedAndPushedToTheMember() throws Exception {
        session = new ConfSession("leader", null);
        // The list's seeded data holds one conference, so the wait for one row marks the first
        // load as done before the header action opens the create screen.
        ConfListActivity list = session.build(ConfListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.rv_conf_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.tv_sub_title).performClick();
        // This intent is kept so the create screen's result can later be delivered back to the
        // list under the same request.
        Intent createIntent = TestSupport.nextStartedActivity(CreateConfActivity.class);
        CreateConfActivity create = session.build(CreateConfActivity.class, createIntent);

        // On an empty form, the first check that fails is the duration.
        create.findViewById(R.id.btn_create_conf).performClick();
        assertEquals("请输入会议时长", latestToast());
        ((EditText) create.findViewById(R.id.et_conf_duration)).setText("45");
        // With only the duration filled in, the toast moves on to the participants, so the
        // duration is checked before them.
        create.findViewById(R.id.btn_create_conf).performClick();
        assertEquals("请选择与会人员", latestToast());

        ((EditText) create.findViewById(R.id.et_conf_subject)).setText("防汛调度会");
        create.findViewById(R.id.tv_conf_type).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);

        ((RecyclerView) create.findViewById(R.id.rv_Grid_view)).getChildAt(0).performClick();
        Intent pickIntent = TestSupport.nextStartedActivity(SelectContactsActivity.class);
        SelectContactsActivity pick = session.build(SelectContactsActivity.class, pickIntent);
        RecyclerView tree = pick.findViewById(R.id.rv_org_info);
        // The tree opens one level per tap: each row appears only after its parent was tapped and
        // loaded, so every click waits for its row first, and the last row is the member.
        for (String row : new String[]{"自贡市社会治理中心", "自流井区综治中心", "东兴寺街道网格站", "陈静"}) {
            waitUntil(() -> ConfSession.find(tree, row) != null);
            ConfSession.click(tree, row);
        }
        pick.findViewById(R.id.tv_sub_title).performClick();
        // The picker's result is handed to the create screen by hand, and the main looper is idled
        // so the grid shows the picked member.
        shadowOf(create).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A one-element array, so the MQTT callback lambda can store the payload it receives.
        byte[][] push = new byte[1][];
        // The client id gets a nanoTime suffix, so it does not clash with another connection to
        // the same local broker.
        invitee = new MqttClient("tcp://127.0.0.1:1883", "conf-test-" + System.nanoTime(), new MemoryPersistence());
        invitee.connect();
        // QoS 1 on the picked member's topic; the callback only keeps the last payload.
        invitee.subscribe("grid03_mpsApp", 1, (topic, message) -> push[0] = message.getPayload());

        create.findViewById(R.id.btn_create_conf).performClick();
        // Creating the conference finishes the screen, and it must finish with RESULT_OK.
        waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result is forwarded to the list by hand; the list then shows the success toast and
        // reloads.
        shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.create_conf_success), latestToast());
        // One seeded conference plus the new one gives two rows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertNotNull(ConfSession.find(rows, "防汛调度会"));

        List<JsonObject> stored = session.backend.getConferences();
        // The new conference is taken as the last in the backend's stored list, and its id is used
        // for the detail query and the push check.
        String id = stored.get(stored.size() - 1).get("id").getAsString();
        ConfDetailBean[] detail = new ConfDetailBean[1];
        CHDZService.getInstance().queryConfDetail(Globals.getAccessToken().getAccess_token(), id,
                new CHDZService.onQueryConfDetailCallback() {
                    @Override
                    public void onSuccess(ConfDetailBean bean) {
                        detail[0] = bean;
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        waitUntil(() -> detail[0] != null);
        // The stored type description must equal entry 1 of conf_type, the entry picked in the
        // dialog.
        assertEquals(app().getResources().getStringArray(R.array.conf_type)[1], detail[0].getConfTypeDesc());
        assertEquals("陈静", detail[0].getMembers().get(0).getName());

        waitUntil(() -> push[0] != null);
        // The push payload is a PushMessage protobuf, and its content must name both the new
        // conference id and the inviter.
        PushMessageProto.PushMessage message = PushMessageProto.PushMessage.parseFrom(push[0]);
        assertEquals("JOIN_CONFERENCE", message.getMessageType());
        assertTrue(message.getContent().contains(id) && message.getContent().contains("王建国"));
    }

    /** A holder of a checked member is bound again to an unchecked member without a name, in the tree and the grid. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void memberRowsBindWithoutANameAndReportNoChange() {
        List<OrgInfoAdapter.Organization> members = new ArrayList<>();
        // Two member rows are built from JSON with Gson; the second member has an empty name.
        for (String json : new String[]{"{\"id\":\"u1005\",\"name\":\"陈静\"}", "{\"id\":\"u1009\",\"name\":\"\"}"}) {
            OrgInfoAdapter.Organization row = new OrgInfoAdapter.Organization();
            // Type 1 marks a member row, and the holder below is created for view type 1.
            row.setType(1);
            row.setOrgMember(new Gson().fromJson(json, NewOrgMember.ContentBean.class));
            members.add(row);
        }
        // Only the first member is checked, so the holder goes from a checked member to an
        // unchecked one.
        members.get(0).setChecked(true);
        // A themed context, so the adapters can inflate AppCompat-styled rows.
        Context themed = new ContextThemeWrapper(app(), R.style.AppTheme);
        OrgInfoAdapter tree = new OrgInfoAdapter(themed);
        tree.setList(members);
        List<Integer> changed = new ArrayList<>();
        tree.setOnCheckedChangeListener((isChecked, position) -> changed.add(position));
        // Raw type, so createViewHolder and bindViewHolder, which call the adapter's onCreate and
        // onBind, can be called without the adapter's holder type.
        RecyclerView.Adapter raw = tree;
        RecyclerView.ViewHolder holder = raw.createViewHolder(new FrameLayout(themed), 1);
        raw.bindViewHolder(holder, 0);
        raw.bindViewHolder(holder, 1);
        // Rebinding the holder to the unchecked member sets its check state, and that must not be
        // reported to the listener as a user change.
        assertTrue(changed.isEmpty());

        ParticipantGridAdapter grid = new ParticipantGridAdapter(themed);
        grid.setList(Collections.singletonList(members.get(1).getOrgMember()));
        raw = grid;
        // The grid binds the nameless member; the test passes as long as the bind does not throw.
        raw.bindViewHolder(raw.createViewHolder(new FrameLayout(themed), 0), 0);
    }
}
