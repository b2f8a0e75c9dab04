/*
 * Tests the C# namespace checker by writing a small project into the working directory and running
 * its main method. A static mock replaces only the dialog call, recording each message text so
 * that tests can assert the full sequence of dialogs. The other tests call the string helpers
 * directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

// Surefire runs this with user.dir set to target/cs, where each test writes its C# project.
class RefactorerTest {

    private final Path dir = Path.of(System.getProperty("user.dir"));

    private void write(String name, String text) throws Exception {
        // Names such as "Models/Customer.cs" need their folder created first.
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    // Runs the program as it starts, returning what its dialogs show. An include holding "\">" is
    // written as it stands, to give an entry with children.
    private List<String> run(String... includes) throws Exception {
        // An ordinary include becomes a self-closing Compile element. One holding "\">" closes its
        // own start tag, e.g. the Form.cs entry gives an element with a DependentUpon child and
        // its own closing tag.
        StringBuilder csproj = new StringBuilder("<Project>\n  <PropertyGroup>\n"
                + "    <RootNamespace>Demo</RootNamespace>\n  </PropertyGroup>\n");
        for (String include : includes) {
            csproj.append("    <Compile Include=\"").append(include)
                    .append(include.contains("\">") ? "\n" : "\" />\n");
        }
        write("Demo.csproj", csproj.append("</Project>\n").toString());
        List<String> shown = new ArrayList<>();
        // CALLS_REAL_METHODS keeps main and the helpers real, so only message is replaced and no
        // dialog opens. Closing the mock restores the class.
        try (MockedStatic<Refactorer> mock = mockStatic(Refactorer.class, CALLS_REAL_METHODS)) {
            mock.when(() -> Refactorer.message(anyString()))
                    .thenAnswer(call -> shown.add(call.getArgument(0)));
            Refactorer.main(new String[0]);
        }
        return shown;
    }

    @Test
    void reportsOnlyFilesWhoseNamespaceDiffers() throws Exception {
        write("Program.cs", "namespace Demo {\n}\n");
        write("Models/Customer.cs", "namespace Demo.Models\n{\n}\n");
        write("Models/Order.cs", "namespace Demo.Wrong\n{\n}\n");
        write("Models/Plain.cs", "class Plain {}\n");
        write("Models/Windows.cs", "namespace Demo.Models\r\n{\r\n}\r\n");
        write("Models/Form.cs", "namespace Demo.Models\n{\n}\n");
        // Includes use backslashes, as project files do.
        List<String> shown = run("Program.cs", "Models\\Customer.cs", "Models\\Order.cs", "Models\\Plain.cs",
                "Models\\Windows.cs",
                "Models\\Form.cs\">\n      <DependentUpon>Program.cs</DependentUpon>\n    </Compile>");
        // The expected dialogs are the directory, the project name, and then one report for
        // Order.cs: its path with forward slashes, its declared namespace, then Demo.Models. CRLF
        // line endings, a file with no namespace, a brace on the namespace line and a dependent
        // file all produce no report.
        assertEquals(List.of(dir.toString(), "Demo.csproj",
                "Models/Order.cs\nDemo.Wrong\nDemo.Models"), shown);
    }

    @Test
    void missingFileShowsItsStackTrace() throws Exception {
        List<String> shown = run("Models\\Missing.cs");
        assertEquals(3, shown.size());
        // The third dialog holds the exception's stack trace, with the path in forward slashes.
        assertTrue(shown.get(2).startsWith("java.io.FileNotFoundException: Models/Missing.cs"));
    }

    @Test
    void helpersHandleEdgeCases() {
        // The tags are absent, so the result is empty. The extension comes back lower-cased, a
        // leading dot alone gives none, and a name without a dot is left unchanged.
        assertEquals("", Refactorer.extract("<A>", "</A>", "<B>x</B>"));
        assertEquals("csproj", Refactorer.getExtension("X.CSPROJ"));
        assertEquals("", Refactorer.getExtension(".csproj"));
        assertEquals("Demo", Refactorer.cutExt("Demo"));
    }
}
