/*
 * Shows a dialog with a fixed credits text in a read-only, scrollable text area, with a Close
 * button underneath. The constructor builds the components and then fills in the text. There are
 * two ways to close it: the window's close box hides and disposes it, while the Close button only
 * hides it.
 */
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Class to show "About Me" Dialog
 */
public class aboutDialog extends javax.swing.JDialog
{
    /**
     * The constructor copies this text into the text area. The tabs line up the continuation lines
     * under the first entry.
     */
    private static final String About_Message = "*******************************\n" +
	"Gradient Routing Simulator v0.5\n" + 
	"*******************************\n\n" + 
	"Created by \tSam Porter (sporter@mail.example)\n       \tLee Norton (lnorton@mail.example)" +
	" &\n       \tKim Hollis (khollis@mail.example)\n\n\n";
    private JTextArea aboutMessage;
    private JPanel mainPanel;
    private JPanel closePanel;
    private JScrollPane messagePanel;
    private JButton closeButton;

    public aboutDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        // This has to run before setText, because aboutMessage stays null until initComponents
        // creates it.
        initComponents();
	this.aboutMessage.setText(About_Message);
    }

    /**
     * Puts the scroll pane in the centre and the button panel in the south. The final pack() sizes
     * the dialog from the preferred sizes set here, such as 400x200 for the text and 150x30 for
     * the button.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        mainPanel = new JPanel();
        messagePanel = new JScrollPane();
        aboutMessage = new JTextArea();
        closePanel = new JPanel();
        closeButton = new JButton();

        setTitle("About");
        setName("About");
        // The close box goes through closeDialog, so the dialog is disposed as well as hidden.
        addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosing(java.awt.event.WindowEvent evt)
                {
                    closeDialog(evt);
                }
            }
        );

        mainPanel.setLayout(new java.awt.BorderLayout());

        aboutMessage.setEditable(false);
        aboutMessage.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 18));
        aboutMessage.setMinimumSize(new java.awt.Dimension(400, 200));
        aboutMessage.setPreferredSize(new java.awt.Dimension(400, 200));
        messagePanel.setViewportView(aboutMessage);

        mainPanel.add(messagePanel, java.awt.BorderLayout.CENTER);

        closePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 10));
        closePanel.setBackground(new java.awt.Color(255, 255, 204));

        closeButton.setBackground(new java.awt.Color(204, 255, 204));
        closeButton.setText("Close");
        closeButton.setToolTipText("Close Dialog");
        closeButton.setPreferredSize(new java.awt.Dimension(150, 30));
        // This listens for mouse presses, so it fires on the press rather than the release.
        // Activating the button from the keyboard sends only action events, which never reach this
        // listener.
        closeButton.addMouseListener(new java.awt.event.MouseAdapter()
            {
                public void mousePressed(java.awt.event.MouseEvent evt)
                {
                    closeButtonMousePressed(evt);
                }
            }
        );

        closePanel.add(closeButton);
        mainPanel.add(closePanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    final void closeButtonMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_closeButtonMousePressed
    {
	// Hides the dialog without disposing it, so the same instance can be shown again.
	this.hide();
    }//GEN-LAST:event_closeButtonMousePressed

    final void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        // Hiding comes before dispose, which then releases the window's native resources.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Because the dialog is modal, show() blocks until the dialog is hidden; the owner frame is
        // then disposed so the program ends.
        javax.swing.JFrame owner = new javax.swing.JFrame();
        new aboutDialog(owner, true).show();
        owner.dispose();
    }
}
