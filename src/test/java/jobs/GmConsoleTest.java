package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.game.NetHandlerRegistry;
import app.labels.GameMenu;
import app.res.ViewIds;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.iteminfo.ItemInfoPanel;
import ysj.main.GameActivity;

/**
 * The GM console sends each typed command as -2 with its encoder's code byte and fields, and
 * the stand-in obeys a GM: money (2, a first-commit record), experience (3, an added encoder), the
 * bag of another role (32, shown from 254) and an item's details (33, from the list's detail
 * button); arguments an encoder refuses send nothing, and an unknown item shows the client's own
 * message.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GmConsoleTest {
	private GameServer server;
	private Host host;

	@Test
	public void commandsObeyed() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role gm = WorldSteps.role(server, "master", "管理员");
		gm.gm = 50;
		Roles.Role other = server.answers.roles.add("other", Roles.HERE, "路人");
		other.bag.add(item(1, 501, "生命药水", 1));
		other.bag.add(item(2, 502, "魔法药水", 1));
		host = WorldSteps.enter(server, "master");

		ScreenManager.pushScreen(new GameMenu());
		assertTrue(host.waitUntil(() -> top() instanceof GameMenu, 5000));
		host.waitMs(300);
		host.shot(File.createTempFile("j83-console", ".png").getPath());
		GameMenu console = (GameMenu) top();

		long money = other.money;
		command(console, "增加金钱 路人 500");
		assertTrue("money", host.waitUntil(() -> other.money == money + 500, 10000));
		command(console, "增加人物经验 路人 150");
		assertTrue("level", host.waitUntil(() -> other.level == 2 && other.exp == 50, 10000));
		// a level above 127 is refused by its encoder: nothing goes out
		command(console, "提升权限 路人 200");
		command(console, "增加声望 路人 7");
		assertTrue(host.waitUntil(() -> other.prestige == 7, 10000));
		assertEquals(0, other.gm);

		// another role's bag, then an item's details from its list
		command(console, "查看背包信息 路人");
		assertTrue("bag list", host.waitUntil(() -> top() instanceof NetHandlerRegistry.ItemListHandler.ItemListPanel, 10000));
		NetHandlerRegistry.ItemListHandler.ItemListPanel list = (NetHandlerRegistry.ItemListHandler.ItemListPanel) top();
		host.waitMs(500);
		host.shot(File.createTempFile("j83-bag", ".png").getPath());
		// the item picked in the list, then its detail button (the panel's second)
		list.selectedItem = new game.unit.Unit();
		list.selectedItem.levelValue = 502;
		ui.frame.Widget detail = (ui.frame.Widget) list.panel.itemList.buttons.elementAt(1);
		assertTrue(host.waitUntil(() -> detail.getMiddleX() > 0, 5000));
		host.tap(detail.getMiddleX(), detail.getMiddleY());
		// the reply's ItemInfoScreen gives way to the ItemInfoPanel on its first paint
		assertTrue("details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 10000));
		host.waitMs(500);
		host.shot(File.createTempFile("j83-item", ".png").getPath());
		console.handleCommand("查看物品详细信息 路人 999");
		RoleSteps.waitTip(host, "查看信息失败");
	}

	private Items.Item item(int place, int id, String name, int mode) {
		Items.Item i = new Items.Item();
		i.databaseId = place;
		i.levelValue = id;
		i.name = name;
		i.mode = mode;
		i.xpValue = 3;
		return i;
	}

	/** The console's command button, the command typed, the keyboard's Done. */
	private void command(GameMenu console, String text) {
		host.tap(console.chatButton.getMiddleX(), console.chatButton.getMiddleY());
		host.text("chatEditText", text);
		EditText field = (EditText) GameActivity.instance.findViewById(ViewIds.chatEditText);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.waitMs(300);
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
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
