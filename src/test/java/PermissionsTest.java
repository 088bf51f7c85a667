/*
 * Tests Permissions.main by starting a child JVM that runs this class's main with a chosen os.name
 * and java.version, and with user.home set to a temporary folder. In that child, a timer closes
 * each dialog as it appears and prints its message to standard output, which is captured in a
 * file. Each test then compares the captured messages and the exception.sites file under the
 * deployment folder for that system.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PermissionsTest {

    static final String PRET = "Votre ordinateur est à présent prêt à faire fonctionner l'application.\n";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /* Lance Permissions.main avec le systeme args[0] et la version de java args[1], et ecrit le message de chaque dialogue */
    public static void main(String[] args) throws Exception {
        new JOptionPane().createDialog("").dispose(); // AWT demarre sous le vrai systeme
        System.setProperty("os.name", args[0]);
        System.setProperty("java.version", args[1]);
        // Swing timers fire on the event thread, which keeps running while a modal dialog blocks
        // Permissions.main. Disposing the dialog lets the blocked call return, so main moves to
        // its next step.
        Timer fermeture = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    System.out.println(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    w.dispose();
                }
            }
        });
        fermeture.start();
        // Called with no arguments, so the spoofed properties are its only input.
        Permissions.main(new String[0]);
        fermeture.stop();
    }

    /* Rend les messages des dialogues du programme, parti sans erreur */
    String lance(String os, String version) throws Exception {
        File sortie = new File(home.getRoot(), "sortie");
        // Only standard output goes to the file, while standard error stays inherited. UTF-8 keeps
        // the accented messages comparable with the expected strings.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getRoot(), "-Dfile.encoding=UTF-8", "PermissionsTest", os, version).inheritIO().redirectOutput(sortie).start();
        // A non-zero exit fails the test before any message is compared.
        assertEquals(0, p.waitFor());
        return lit(sortie);
    }

    String lit(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /* La ressource de permission sous ce dossier, avec ses dossiers */
    File liste(String dossier) {
        // Only the folders are made; the file itself is left absent.
        File f = new File(home.getRoot(), dossier + "/security/exception.sites");
        f.getParentFile().mkdirs();
        return f;
    }

    @Test
    public void ajouteLeSiteApresLesAutres() throws Exception {
        File f = liste(".java/deployment");
        // The entry has no trailing newline, and the expected result shows one added before the
        // appended site.
        Files.write(f.toPath(), "http://autre.example".getBytes());
        assertEquals(PRET, lance("Linux", "1.8.0_202"));
        assertEquals("http://autre.example\nhttp://www.site.example\n", lit(f));
    }

    @Test
    public void laisseLaListeQuiTientDejaLeSite() throws Exception {
        File f = liste(".java/deployment");
        // With CRLF endings and the site already listed, the file must stay byte-for-byte
        // unchanged.
        byte[] avant = "http://autre.example\r\nhttp://www.site.example\r\n".getBytes();
        Files.write(f.toPath(), avant);
        assertEquals(PRET, lance("Linux", "1.8.0_202"));
        assertArrayEquals(avant, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void cheminSelonLeSysteme() throws Exception {
        File windows = liste("AppData/LocalLow/Sun/Java/Deployment");
        File mac = liste("Library/Application Support/Oracle/Java/Deployment");
        assertEquals(PRET, lance("Windows 10", "1.8.0_202"));
        assertEquals(PRET, lance("Mac OS X", "1.8.0_202"));
        // Each file holds a single line, so the Mac run did not also append to the Windows path.
        assertEquals("http://www.site.example\n", lit(windows));
        assertEquals("http://www.site.example\n", lit(mac));
    }

    @Test
    public void systemeInconnu() throws Exception {
        File f = liste(".java/deployment");
        assertEquals("Système d'exploitation indéterminé\n\nContactez le développeur à dev@support.example \n\n", lance("Plan9", "1.8.0_202"));
        // The folder exists, yet an unknown system must not create the file.
        assertFalse(f.exists());
    }

    @Test
    public void regleDeVersion() throws Exception {
        File f = liste(".java/deployment");
        assertEquals("Veuillez mettre à jour votre version de java.\n", lance("Linux", "1.7.0_45"));
        assertFalse(f.exists());
        // Both the old 1.x style and newer numbers such as 17 are accepted.
        for (String version : new String[] {"1.7.0_51", "1.8.0_202", "17", "11.0.9.1"}) {
            assertEquals(PRET, lance("Linux", version));
            // The delete proves the file was written, and it resets the list for the next version.
            assertTrue(f.delete());
        }
    }

    @Test
    public void erreurSansDossier() throws Exception {
        // Without liste the folders are missing, so the write fails and the error message names
        // this path.
        File f = new File(home.getRoot(), ".java/deployment/security/exception.sites");
        assertTrue(lance("Linux", "1.8.0_202").startsWith("Une erreur s'est produite...\n\njava.io.FileNotFoundException: " + f));
        assertFalse(f.getParentFile().exists());
    }
}
