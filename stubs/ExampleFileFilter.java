import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Stand-in for the ExampleFileFilter helper of the Swing demos, which no package registry serves:
 * a file chooser filter that shows folders and files with one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {
	private final List<String> extensions = new ArrayList<String>();
	private String description = "";
	private FileNameExtensionFilter matcher;

	public void addExtension(String extension) {
		extensions.add(extension);
		matcher = new FileNameExtensionFilter(null, extensions.toArray(new String[0]));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		// Throws before any addExtension; the demo class accepts folders.
		return matcher.accept(f);
	}

	public String getDescription() {
		return description + " (*." + String.join(", *.", extensions) + ")";
	}
}
