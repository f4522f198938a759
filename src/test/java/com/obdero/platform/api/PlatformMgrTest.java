/*
 * Tests the platform call router using stub modules that record each Request and return a fixed
 * text. A module added under a name receives calls made to that name. A module listening for an
 * action supplies the answer in place of the target. The tests also cover the "|"-separated
 * key=value parameter parsing and the "name:alias,alias" module info format. Each test starts from
 * a game launched through the GameHarness rule, so calls to "User" already get an answer without
 * any module added here.
 */
package com.obdero.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdero.hero3d.GameHarness;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformMgrTest {
    @Rule
    public final GameHarness h = new GameHarness();

    @Before
    public void setUp() throws Exception {
        h.launch();
    }

    @Test
    public void callsGoByNameBeforeAliasAndToTheDefaultModule() {
        Answering pay = new Answering("Pay", "by name");
        PlatformMgr.getInstance().addModule(pay);

        // The Answering module added as "Pay" receives the call, and the "Id=7" string reaches it
        // parsed into a Request whose action is "Refund".
        assertEquals("by name", PlatformMgr.call("Pay", "Refund", "Id=7"));
        assertEquals("7", pay.requests.get(0).get("Id"));
        assertEquals("Refund", pay.requests.get(0).getAction());
        // "User" and a null module name both reach a module the launch set up, whose Exit answer
        // is "false". An unknown name such as "Nobody" gets CALL_RESULT_FAIL instead.
        assertEquals("false", PlatformMgr.call("User", "Exit", ""));
        assertEquals("false", PlatformMgr.call(null, "Exit", ""));
        assertEquals(PlatformMgr.CALL_RESULT_FAIL, PlatformMgr.call("Nobody", "Exit", ""));
    }

    @Test
    public void aListenerAnswersForTheTargetWhichStillRuns() {
        Answering listener = new Answering("Spy", "heard");
        listener.listenAction("Refund");
        Answering target = new Answering("Shop", "done");
        PlatformMgr.getInstance().addModule(listener);
        PlatformMgr.getInstance().addModule(target);

        // The listener registered for "Refund" supplies the return value even though the call
        // names "Shop", yet the target's onCall still runs once. The listener also answers when
        // the module name is unknown.
        assertEquals("heard", PlatformMgr.call("Shop", "Refund", ""));
        assertEquals(1, target.requests.size());
        assertEquals("heard", PlatformMgr.call("Nobody", "Refund", ""));

        // After unListenAction the target's own answer comes back again.
        listener.unListenAction("Refund");
        assertEquals("done", PlatformMgr.call("Shop", "Refund", ""));
    }

    @Test
    public void paramsParseAsKeyValuePairsSplitAtTheFirstEquals() {
        // Only two of the five pairs survive. "noequals" has no "=", and "=v" and "empty=" are
        // dropped too. "b=x=y" splits at the first "=", giving the value "x=y".
        Map<String, String> map = Util.getInfoMap("a=1|b=x=y|noequals|=v|empty=");

        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("x=y", map.get("b"));

        // The action passed to the constructor can be read under KEY_ACTION but is left out of
        // getParamsStr(). getInt falls back to the given default when the value, such as "USD", is
        // not a number.
        Request req = new Request("Mngo", "Pay", Util.getInfoMap("Money=5|Currency=USD"));
        assertEquals("Pay", req.get(PlatformMgr.KEY_ACTION));
        assertEquals(5, req.getInt("Money", 0));
        assertEquals(-1, req.getInt("Currency", -1));
        assertFalse(req.getParamsStr().contains("Action"));
        assertTrue(req.getParamsStr().contains("Currency=USD"));
    }

    @Test
    public void moduleInfoGivesTheNameAndItsAliases() {
        Module module = new Module();
        // In "Mngo:User,Pay" the part before ":" is the name and the comma list after it holds the
        // aliases. The name itself does not count as an alias.
        assertTrue(module.setModuleNameInfo("Mngo:User,Pay"));
        assertTrue(module.isName("Mngo"));
        assertTrue(module.hasAlias("User"));
        assertTrue(module.hasAlias("Pay"));
        assertFalse(module.hasAlias("Mngo"));

        // New info without ":" replaces the earlier aliases, leaving only the name.
        module.setModuleNameInfo("Common");
        assertTrue(module.isName("Common"));
        assertFalse(module.hasAlias("User"));
        assertEquals("Mngo", Module.getNameFromInfo("Mngo:User,Pay"));
    }

    /**
     * A module that answers every call with a fixed text and keeps the requests.
     */
    static class Answering extends Module {
        final List<Request> requests = new ArrayList<Request>();
        private final String answer;

        /**
         * Sets the inherited mName directly rather than through setModuleNameInfo, so this module
         * has no aliases.
         */
        Answering(String name, String answer) {
            mName = name;
            this.answer = answer;
        }

        @Override
        public String onCall(Request req) {
            // The recorded requests let a test check how the call string was parsed and how many
            // times onCall ran.
            requests.add(req);
            return answer;
        }
    }
}
