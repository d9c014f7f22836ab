/*
 * Shows a non-modal login form and copies the entered values into static fields of AppxMain, which
 * main.connect then uses. The dialog closes only when connecting succeeds. On failure it shows
 * main's status text and stays open for another try. Cancel and the window's close box both lead
 * to cancel().
 */
package view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login dialog: asks for host and port (unless the mode is local), user and
 * password. OK connects and stays open with the status text on failure;
 * Cancel ends the program, or only closes in an applet.
 */
public class UserDialog extends JDialog implements ActionListener {
    private AppxMain main;
    private JTextField hostField;
    private JTextField portField;
    private JTextField userField;
    private JPasswordField passField;
    private JLabel status;

    public UserDialog(AppxMain appxMain, String look, String mode) {
        // A null owner and modal false mean the constructor returns right after showing; the
        // outcome is handled in actionPerformed.
        super((java.awt.Frame) null, "APPX Login", false);
        main = appxMain;
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        // In local mode the host and port fields are never made, and a null hostField marks that
        // case later.
        if (!"local".equals(mode)) {
            hostField = new JTextField(AppxMain.host == null ? "" : AppxMain.host, 16);
            // A port of 0 counts as unset and shows 8060 instead.
            portField = new JTextField(AppxMain.port == 0 ? "8060" : "" + AppxMain.port, 6);
            fields.add(new JLabel("Host"));
            fields.add(hostField);
            fields.add(new JLabel("Port"));
            fields.add(portField);
        }
        userField = new JTextField(AppxMain.user == null ? "" : AppxMain.user, 16);
        passField = new JPasswordField(16);
        fields.add(new JLabel("User"));
        fields.add(userField);
        fields.add(new JLabel("Password"));
        fields.add(passField);

        JButton ok = new JButton("OK");
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel = new JButton("Cancel");
        cancel.setActionCommand("Cancel");
        cancel.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        status = new JLabel(" ");

        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(status, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in any field presses OK.
        getRootPane().setDefaultButton(ok);
        // The close box does nothing by itself, and the listener routes it to cancel() so it
        // behaves like Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            if (hostField != null) {
                AppxMain.host = hostField.getText();
                try {
                    // A port that is not a number becomes 0.
                    AppxMain.port = Integer.parseInt(portField.getText().trim());
                } catch (NumberFormatException ex) {
                    AppxMain.port = 0;
                }
            }
            AppxMain.user = userField.getText();
            AppxMain.pass = new String(passField.getPassword());
            // On true the dialog goes away; on false it stays with the host's status, ready for
            // another attempt.
            if (main.connect(this)) {
                dispose();
            } else {
                status.setText(main.getStatusText());
            }
        } else {
            cancel();
        }
    }

    private void cancel() {
        dispose();
        // The process ends only when running standalone.
        if (AppxMain.applet == null) {
            System.exit(0);
        }
    }
}
