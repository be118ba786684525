package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.mail.MailInboxScreen;
import app.mail.MailManageScreen;
import app.mail.MailView;
import app.mail.attach.ComposeScreen;
import app.mail.attach.MailAttachScreen;
import app.minimap.TeamHud;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Mail;
import stub.Roles;
import ui.frame.Widget;

/**
 * The HUD's mail button lists the mailbox (97); a mail opens (-120, 136) and its attachments are
 * taken into the bag one by one (-118, 138), a full bag refused with the code's own notice; a mail
 * written to another player (-122, 134) reaches their mailbox, and one without a receiver is refused by
 * the code.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {
	private GameServer server;
	private Host host;

	@Test
	public void mailFromTheHud() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Mail mail = server.answers.mail;
		mail.deliver(role, "石头", "你好", "明天一起去打怪吧。", Collections.emptyList());
		Items.Item potion = Items.item(1, 1, "小红药", 5, 10, 1);
		Items.Item ore = Items.item(3, 1, "铁矿石", 10, 5, 4);
		mail.deliver(role, "林小雨", "礼物", "送你两样东西。", Arrays.asList(potion, ore));
		host = WorldSteps.enter(server, "hero");

		SocialSteps.tap(host, TeamHud.sharedBadge.scrollbar.mailButton);
		assertTrue("mail list", host.waitUntil(() -> SocialSteps.top(host) instanceof MailManageScreen
				&& ((MailManageScreen) SocialSteps.top(host)).loaded, 5000));
		MailManageScreen list = (MailManageScreen) SocialSteps.top(host);
		assertEquals(2, list.mailList.content.children3.size());
		host.shot("/tmp/J/j56-list.png");

		// the newest mail is on top: the gift
		MailManageScreen.MailRow row = (MailManageScreen.MailRow) list.mailList.content.children3.elementAt(0);
		assertEquals("礼物", row.entry.mailInfo.subject);
		SocialSteps.tap(host, row.entry);
		assertTrue("mail view", host.waitUntil(() -> SocialSteps.top(host) instanceof MailView
				&& ((MailView) SocialSteps.top(host)).loadingView == null, 5000));
		MailAttachScreen scene = ((MailView) SocialSteps.top(host)).scene;
		MailAttachScreen.AttachmentBody.AttachmentListBox attachments = scene.bodyPanel.attachList;
		assertEquals(2, attachments.scrollPane.childCount());
		host.shot("/tmp/J/j56-mail.png");
		take(attachments);
		assertTrue("taken", host.waitUntil(() -> attachments.scrollPane.childCount() == 1, 5000));
		assertTrue(role.bag.contains(potion));
		// the bag is full now: the second one is refused
		role.bagSize = role.bag.size();
		take(attachments);
		RoleSteps.waitTip(host, "您的背包满了，赶快去扩充背包吧！");
		assertEquals(1, attachments.scrollPane.childCount());

		// back to the list, then write to another player
		SocialSteps.tap(host, (Widget) scene.itemList.buttons.elementAt(0));
		assertTrue(host.waitUntil(() -> SocialSteps.top(host) instanceof MailManageScreen, 5000));
		// tick the other mail and delete it; with nothing ticked any more, Delete only asks to choose
		MailManageScreen.MailRow hello = (MailManageScreen.MailRow) list.mailList.content.children3.elementAt(1);
		SocialSteps.tap(host, hello.checkBox);
		SocialSteps.tap(host, (Widget) list.panel.itemList.buttons.elementAt(1)); // [0] is Close
		assertTrue("delete confirm", host.waitUntil(() -> SocialSteps.top(host) instanceof app.screen.PanelScreen, 5000));
		SocialSteps.tap(host, ((app.screen.PanelScreen) SocialSteps.top(host)).panel.confirmButton);
		assertTrue("deleted", host.waitUntil(() -> list.mailList.content.children3.size() == 1, 5000));
		SocialSteps.tap(host, (Widget) list.panel.itemList.buttons.elementAt(1));
		RoleSteps.waitTip(host, "请先选择欲要删除的邮件！");
		assertTrue(SocialSteps.top(host) instanceof MailManageScreen);
		SocialSteps.tap(host, (Widget) list.panel.itemList.buttons.lastElement());
		assertTrue("compose", host.waitUntil(() -> SocialSteps.top(host) instanceof MailInboxScreen, 5000));
		ComposeScreen compose = ((MailInboxScreen) SocialSteps.top(host)).panel;
		// nothing written yet (the field shows only its hint): the code refuses
		SocialSteps.tap(host, (Widget) compose.itemList.buttons.lastElement());
		RoleSteps.waitTip(host, "邮件内容不能为空");
		SocialSteps.tap(host, compose.composeForm.bodyField);
		type("谢谢你的礼物！");
		// no one to send to yet: the code refuses
		SocialSteps.tap(host, (Widget) compose.itemList.buttons.lastElement());
		RoleSteps.waitTip(host, "收件人不能为空");
		SocialSteps.tap(host, compose.recipientField);
		type("石头");
		host.shot("/tmp/J/j56-compose.png");
		SocialSteps.tap(host, (Widget) compose.itemList.buttons.lastElement());
		assertTrue("confirm", host.waitUntil(() -> SocialSteps.top(host) instanceof app.screen.PanelScreen, 5000));
		SocialSteps.tap(host, ((app.screen.PanelScreen) SocialSteps.top(host)).panel.confirmButton);
		Roles.Role stone = server.answers.roles.named("石头");
		assertTrue("delivered", host.waitUntil(() -> mail.box(stone).size() == 1, 5000));
		assertEquals("谢谢你的礼物！", mail.box(stone).get(0).body);
		assertEquals("勇者", mail.box(stone).get(0).sender);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private void take(MailAttachScreen.AttachmentBody.AttachmentListBox attachments) {
		SocialSteps.tap(host, attachments.scrollPane.getChild(0));
		assertTrue("take dialog", host.waitUntil(() -> SocialSteps.top(host) instanceof MailAttachScreen.AttachmentBody.AttachmentListBox.AttachConfirmDialog, 5000));
		MailAttachScreen.AttachmentBody.AttachmentListBox.AttachConfirmDialog d = (MailAttachScreen.AttachmentBody.AttachmentListBox.AttachConfirmDialog) SocialSteps.top(host);
		SocialSteps.tap(host, d.buttons[1]);
	}

	private void type(String text) {
		assertTrue("input bar", host.waitUntil(() -> host.top().findViewById(app.res.ViewIds.normal_input_edittext) != null, 5000));
		host.text("normal_input_edittext", text);
		host.click("normal_input_button");
		host.waitMs(300);
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
