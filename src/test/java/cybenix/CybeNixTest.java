package cybenix;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs CybeNix.main as a user does, on EX/GA files written into a temporary folder.
 */
public class CybeNixTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String savedFolder = CybeNix.Folder;
    private final PrintStream savedOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void captureOut() {
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setOut(savedOut);
        CybeNix.Folder = savedFolder;
    }

    /** Writes each side's tables as f0.tsv, f1.tsv, ... and runs main on them. */
    private String score(String[] ex, String[] ga) throws Exception {
        File set = tmp.newFolder();
        write(new File(set, "EX"), ex);
        write(new File(set, "GA"), ga);
        CybeNix.Folder = set.getPath() + "/";
        out.reset();
        CybeNix.main(new String[0]);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void write(File dir, String[] tables) throws Exception {
        dir.mkdir();
        for (int i = 0; i < tables.length; i++) {
            Files.write(new File(dir, "f" + i + ".tsv").toPath(), tables[i].getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The figures of a printed row, sorted, since listFiles gives the files in no set order. */
    private static String row(String output, String label) {
        for (String line : output.split("\n")) {
            if (line.startsWith(label + "\t")) {
                String[] figures = line.substring(label.length()).trim().split("\t");
                Arrays.sort(figures);
                return String.join(" ", figures);
            }
        }
        return null;
    }

    private static String summary(String output) {
        int start = output.indexOf("Precision Data");
        return start < 0 ? output : output.substring(start);
    }

    @Test
    public void scoresASetAndShowsBothTables() throws Exception {
        String output = score(
                new String[]{
                    "MT\tMD\nalpha\tnorth\nbeta\tsooth\ngamma\tmist\ndelta\twest\n",
                    "MD\tOD\ncarrot\tred\npotatoes\tbrown\nonion\twhite\nleek\tgreen\n"},
                new String[]{
                    "MT\tMD\nk :: alpha\tk :: north\nk :: beta\tk :: south\nk :: gamma\tk :: east\nk :: delta\tk :: west\n",
                    "MD\tOD\nk :: carrot\tk :: rd\nk :: potato\tk :: brown\nk :: onion\tk :: white\n"});
        assertEquals("0.500 0.750 0.750 1.000", row(output, "#Precision"));
        assertEquals("0.667 0.750 1.000 1.000", row(output, "#Recall"));
        assertEquals("Precision Data: \t0.667\nRecall Data: \t0.806\nF-1 Data: \t0.730\n", summary(output));

        // An unknown label still takes its column, and a first GA row ending in a blank cell
        // still counts the last column's cells.
        assertEquals("Precision Data: \t0.750\nRecall Data: \t0.750\nF-1 Data: \t0.750\n", summary(score(
                new String[]{"ID\tMD\tOD\n1\tred\tbig\n2\tblue\tsmall\n"},
                new String[]{"ID\tMD\tOD\nk :: 1\tk :: red\t\nk :: 2\tk :: blue\tk :: small\n"})));
    }

    @Test
    public void missingOrEmptyFolders() throws Exception {
        CybeNix.Folder = tmp.newFolder().getPath() + "/";
        CybeNix.main(new String[0]);
        assertEquals("Folder EX/GA not found!\n", out.toString(StandardCharsets.UTF_8.name()));

        assertEquals("", score(new String[0], new String[0]));
    }

    @Test
    public void pairingRules() throws Exception {
        // 7 of 10 characters in common is exactly 0.7, which is not above the threshold.
        assertEquals("Precision Data: \t0.500\nRecall Data: \t0.500\nF-1 Data: \t0.500\n", summary(score(
                new String[]{"MD\nabcdefgxyz\nsame\n"},
                new String[]{"MD\nk :: abcdefghij\nk :: same\n"})));

        // The first GA column passes over the first EX column, which the second GA column matches
        // better, and takes the next one.
        assertEquals("Precision Data: \t0.750\nRecall Data: \t0.750\nF-1 Data: \t0.750\n", summary(score(
                new String[]{"MD\tMD\napple\tzebra\nmango\txxxx\n"},
                new String[]{"MD\tMD\nk :: apple\tk :: apple\nk :: zebra\tk :: mango\n"})));
    }
}
