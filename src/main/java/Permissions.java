import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class Permissions {

    public static void main(String[] args) {
        // Only the first word is kept, so "Windows 10" becomes "Windows" and "Mac OS X" becomes
        // "Mac".
        String os = System.getProperty("os.name").split(" ")[0]; // System d'exploitation de l'ordinateur
	String path = System.getProperty("user.home"); // chemin d'acces a la ressource de permission

        /* Recherche de la ressource de permission */
        if (os.equals("Windows")) {
            path += "/AppData/LocalLow/Sun/Java/Deployment/security/exception.sites";
        } else if (os.equals("Mac")) {
            path += "/Library/Application Support/Oracle/Java/Deployment/security/exception.sites";
        } else if (os.equals("Linux")) {
            path += "/.java/deployment/security/exception.sites";
        } else {
            JOptionPane.showMessageDialog(null, "Système d'exploitation indéterminé\n\nContactez le développeur à dev@support.example \n", "Erreur!", JOptionPane.ERROR_MESSAGE);
            // Exits before any file is touched.
            System.exit(0);
        }

        try {
            // Parsing "1.7.0_51" gives version {1, 7, 0_51} and sous_version {0, 51}. A major above
            // 1 passes whatever its parts ("17", "11.0.9.1"); a 1.x version needs three parts:
            // 1.7.0_51 and later updates, or any 1.8.
            String[] version = System.getProperty("java.version").split("\\."); // ensemble des informations sur la version de java de l'ordinateur
            String[] sous_version = {""}; // les parties du dernier numero de version (`1.7.0_51`: `0` et `51`)
            if (version.length == 3) {
                sous_version = version[2].split("_");
            }

            /* Verification de la version de java */
            if (Integer.parseInt(version[0]) > 1 || version.length == 3 && ((Integer.parseInt(version[0]) == 1 && Integer.parseInt(version[1]) > 7) || (sous_version.length >= 2 && Integer.parseInt(version[0]) == 1 && Integer.parseInt(version[1]) == 7 && (Integer.parseInt(sous_version[0]) > 0 || Integer.parseInt(sous_version[1]) >= 51)))) {
                boolean trouve = false;
                boolean sans_saut = false; // la ressource finit sans saut de ligne
                if (new File(path).exists()) {
		    /* Recherche dans la ressource de permission */
                    ArrayList<String> lines = new ArrayList<>();
                    BufferedReader in = new BufferedReader(new FileReader(path));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                    in.close();
                    String contenu = new String(Files.readAllBytes(Paths.get(path)));
                    sans_saut = !contenu.isEmpty() && !contenu.endsWith("\n") && !contenu.endsWith("\r");
                    for (int i = 0; i < lines.size() && !trouve; i++) {
                        // The match is exact apart from line breaks, so surrounding spaces or a
                        // trailing slash count as a different entry and the address is appended
                        // again.
                        if (lines.get(i).replaceAll("[\r\n]+", "").equals("http://www.site.example")) {
                            trouve = true;
                        }
                    }
                }
                // Append mode keeps the existing entries, and the file is created if missing. A
                // missing parent folder makes FileWriter throw, which ends in the error dialog.
                if (!trouve) {
                    /* Ecriture des permissions si elles n'y sont pas */
                    PrintWriter ecriture = new PrintWriter(new FileWriter(path, true));
                    if (sans_saut) { // la derniere ligne est terminee avant l'ajout
                        ecriture.println();
                    }
                    ecriture.println("http://www.site.example");
                    ecriture.close();
                }
                JOptionPane.showMessageDialog(null, "Votre ordinateur est à présent prêt à faire fonctionner l'application.");
            } else {
                JOptionPane.showMessageDialog(null, "Veuillez mettre à jour votre version de java.");
            }
        } catch (Exception e) {
            // Catches both a non-numeric version part from parseInt and read or write failures.
            JOptionPane.showMessageDialog(null, "Une erreur s'est produite...\n\n" + e.toString() + "\n\nContactez le développeur à " + "dev@support.example \n" + "en indiquant ce message d'erreur.", "Erreur!", JOptionPane.ERROR_MESSAGE);
        }
    }
}
