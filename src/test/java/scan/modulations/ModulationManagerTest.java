/*
 * Loads the example modulation database through a Resource, adds one entry, removes two, saves to
 * a temporary file and loads it back. The reloaded manager must hold the original count minus one,
 * keep the added and untouched entries, and lack both removed ones.
 */
package scan.modulations;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import scan.Params;
import scan.Resource;

public class ModulationManagerTest {

    @Test
    public void resourceLoadsTheExampleDatabaseAndItRoundTrips() throws Exception {
        new Params("example", "relay.xls");
        ModulationManager mm = new Resource(0).getModulationManager();
        assertNotNull("sim/ModulationsDB did not load", mm);
        int n = mm.numModulations();
        assertNotNull(mm.getModulation("BPSK", "none"));

        // One addition and two removals give n - 1; BPSK is removed by its names and OOK by an
        // equal Modulation object.
        mm.addModulation(new Modulation("16APSK", "LDPC"));
        mm.removeModulation("BPSK", "none");
        mm.removeModulation(new Modulation("OOK", "none"));
        File db = File.createTempFile("ModulationsDB", "");
        db.deleteOnExit();
        // Pointing modulation_db at the temporary file makes save write there, and the fresh
        // ModulationManager's load reads from the same path.
        Params.modulation_db = db.getPath();
        mm.save();

        ModulationManager back = new ModulationManager().load();
        assertEquals(n - 1, back.numModulations());
        assertEquals("LDPC", back.getModulation("16APSK", "LDPC").getCodName());
        assertEquals("QPSK", back.getModulation("QPSK", "none").getModName());
        assertNull(back.getModulation("BPSK", "none"));
        assertNull(back.getModulation("OOK", "none"));
    }
}
