import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A modal confirmation box: the question above one button per choice. A click on a choice closes
 * the box and hands the listener an ActionEvent whose action command is the very String given to
 * addChoice, so that the listener can compare it with ==.
 */
public class MessageBox extends Dialog {

    private final ActionListener listener;
    // told which choice was clicked
    private final Panel choices = new Panel(new FlowLayout());
    // one button per choice, in order

    public MessageBox(ActionListener listener) {
        // A null owner and true make the box modal, so ask does not return until a choice disposes
        // it.
        super((Frame) null, true);
        this.listener = listener;
        add(choices, "South");
    }

    public void addChoice(final String choice) {
        Button button = new Button(choice);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Closed first, so the box is gone before the listener acts on the choice.
                dispose();
                listener.actionPerformed(new ActionEvent(MessageBox.this, ActionEvent.ACTION_PERFORMED, choice));
            }
        });
        choices.add(button);
    }

    public void ask(String question) {
        add(new Label(question, Label.CENTER), "Center");
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
