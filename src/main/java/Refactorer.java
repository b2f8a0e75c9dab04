/*
 * Scans the working directory for .csproj files, takes the first RootNamespace and every later
 * Compile Include path from each, then checks each listed source file's declared namespace against
 * one built from its path. The constructor does all the work: parsing fills rootNamespace and
 * csFiles, which rewriteNamespace then reads. Progress, mismatches and errors all appear as dialog
 * boxes.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class Refactorer {
    
    private boolean rootFound = false;
    private String rootNamespace = "";
    private ArrayList <File> csFiles = new ArrayList <File> ();
    private File dir;
    int count = 0;
    
    public Refactorer() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        message(dir.toString());
        for (File file : dir.listFiles()) {
            if (getExtension(file).equals("csproj")) {
                message(file.getName());
                BufferedReader f = new BufferedReader(new FileReader(file));
                while (f.ready()) {
                    String line = f.readLine();
                    
                    // A marker counts only when it appears after the first character of the line.
                    // Include entries are collected only once a root namespace has been seen.
                    if (!rootFound && line.indexOf("RootNamespace") > 0) {
                        rootNamespace = extract("<RootNamespace>", "</RootNamespace>", line);
                        rootFound = true;
                    } else if (rootFound && line.indexOf("<Compile Include=\"") > 0) {
                        String csLoc = extract("<Compile Include=\"", "\"", line);
                        // Project paths use backslashes, so they are turned into local separators
                        // and resolved against the working directory.
                        csFiles.add(new File(csLoc.replace('\\', File.separatorChar)));
                    }
                    
                }
                f.close();
            }
                      
        }
        
        for (File csFile : csFiles) {
            rewriteNamespace(csFile);
        }
    }
    
    // Reports source files whose declared namespace differs from the one implied by their path
    private void rewriteNamespace(File csFile) throws Exception {
        // Example: with working directory /p, root App and file /p/Sub/Foo.cs, this gives
        // /Sub/Foo.cs, then App.Sub.Foo.cs. The two cutExt calls strip .cs and then .Foo, leaving
        // App.Sub.
        String namespace = csFile.getAbsolutePath().substring(System.getProperty("user.dir").length());
        namespace = namespace.replace(File.separatorChar, '.');
        namespace = rootNamespace + namespace;
        namespace = cutExt(cutExt(namespace));
        
        String contents = readFile(csFile);
        if (contents.indexOf("namespace ") < 0) return;
        // Takes the text after the first "namespace " up to the next newline, drops anything from
        // an opening brace onward and trims it. Without a following newline, extract yields "".
        String currentspace = extract("namespace ", "\n", contents).split("\\{")[0].trim();
        
        if (!namespace.equals(currentspace)) { 
            message(csFile.toString() +
                    "\n" + currentspace +
                    "\n" + namespace);
        }
    }
    
    public static void main(String [] args) {
        try {
            new Refactorer();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            message(sw.toString());            
        }
    }
    
    public static String readFile(File file) throws Exception {
        StringBuilder result = new StringBuilder();
        BufferedReader f = new BufferedReader(new FileReader(file));
        try {
            while(f.ready()) {
                char c = (char)f.read();
                result.append(c);
            }
        } finally {
            f.close();
        }
        return (result.toString());
    }
    
    public static void message(String text) {
        JOptionPane.showMessageDialog(null, text);
    }

    public static String getExtension(String s) {
        String ext = null;
        int i = s.lastIndexOf('.');
        // A dot at index 0 or at the very end yields no extension, so a name such as ".csproj"
        // returns "".
        if (i > 0 && i < s.length() - 1) ext = s.substring(i + 1).toLowerCase();
        if (ext == null) return "";
        return ext;
    }
    
    public static String getExtension(File f) { return getExtension(f.getName()); }

    public static String extract(String start, String end, String searchThrough) {
        try {
            int s = searchThrough.indexOf(start);
            // The end is searched after the start marker, so it must follow it.
            int e = searchThrough.indexOf(end, s + start.length());
            // A missing start or end marker gives "" rather than an exception.
            if (s < 0 || e < 0) return "";
            return searchThrough.substring(s + start.length(), e);
        } catch (Exception e) {
            return start + "&&&" + end + "###" + searchThrough;
        }
    }

    public static String cutExt(String toCut) {
        // Only a dot after the first character counts. The text is cut at the last dot, so "a.b.c"
        // becomes "a.b".
        if (toCut.indexOf('.') > 0) {
            return toCut.substring(0, toCut.lastIndexOf('.'));
        } else {
            return toCut;
        }
    }
    
}
