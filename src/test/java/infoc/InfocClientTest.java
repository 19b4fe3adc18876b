/*
 * Encodes a report packet with InfocClient and decodes it with the stub server's decoder, checking
 * that the public record comes before the event record and that changing one bit breaks the header
 * CRC; a second test checks that an event missing one of its fields is refused.
 */
package infoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.InfocServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class InfocClientTest {
    /**
     * Fixed public fields in query-string form; event_time is fixed so the decoded value can be
     * compared exactly.
     */
    private static final String PUBLIC = "xaid=a1&version=10631014&channel_key=10&mcc=&mnc=0&osver=9&lang=en-US&root2=0"
            + "&mac2=0&brand2=b&model2=m&serial2=s&channel_key2=0&build=1&pkgname=com.cmcm.freevpn&hostver=&plugver="
            + "&event_time=1700000000&protocol=OpenVPN";

    @Test
    public void packetCarriesPublicThenEventRecordUnderAValidHeader() {
        InfocClient client = InfocClient.InstanceHolder.getInstance();
        // Each test sets the context on the shared instance itself, so neither depends on which
        // test runs first.
        client.context = RuntimeEnvironment.getApplication();
        byte[] packet = client.encode("cmvpn_bypass_vpn", "interface=4&action=4&app=com.whatsapp&ver=0", PUBLIC);

        List<InfocServer.Record> records = new InfocServer().decode(packet);
        assertEquals(2, records.size());
        assertEquals("cmvpn_public", records.get(0).table);
        assertEquals("com.cmcm.freevpn", records.get(0).fields.get("pkgname"));
        assertEquals("1700000000", records.get(0).fields.get("event_time"));
        assertEquals("cmvpn_bypass_vpn", records.get(1).table);
        assertEquals("com.whatsapp", records.get(1).fields.get("app"));
        assertEquals("4", records.get(1).fields.get("action"));

        // XOR with 1 flips the lowest bit of the last body byte, so the CRC in the header no
        // longer matches the body.
        packet[packet.length - 1] ^= 1;
        try {
            new InfocServer().decode(packet);
            fail("a changed body must fail the header CRC");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("CRC"));
        }
    }

    @Test
    public void eventWithoutAllItsFieldsIsRefused() {
        InfocClient client = InfocClient.InstanceHolder.getInstance();
        client.context = RuntimeEnvironment.getApplication();
        try {
            // The app field is missing here, so the exception's message has to name it.
            client.encode("cmvpn_bypass_vpn", "interface=4&action=4", PUBLIC);
            fail("missing fields must not make a record");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("app"));
        }
    }
}
