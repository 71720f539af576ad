package tno.geoenergy.geothermalaquifer.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**

 ProgressDialog is a modal dialog that is used to indicate progress
 during lengthy operations.  The dialog launches and runs a task
 thread and displays it's progress through a progress component.

 The main features are:

 <ul>
 <li> The progress component lists three items of information:
 <ol>
 <li> An icon can be set.  The default icon is INFO_ICON.
 <li> A line of text can be set with setNote().
 <li> A progress bar displays how far we've come.
 </ol> 
 <li> A button sets the canceled state of the presently running task.  It can
 be turned on or off with setShowCancelButton().  The task is expected to
 check isCanceled() and return.
 </ul>

 <p>
 The use of the progress component in ProgressDialog hides the details
 of threading, SwingUtilities, and concurrency from the task's point
 of view.  A call to setVisible(true) launches the thread executing the task.
 When the task ends the dialog is hidden.

 <p>
 For a demonstration of this dialog, execute the ProgressDialog
 application with no arguments.

 <p>
 Progression of times:
 <nl>
 <li> progressDialog.setTask(task) 
 <li> sets the example task as the task thread to be run when the dialog becomes
 visible.
 <li> progressDialog.setVisible(true)
 <li> makes the dialog visible 
 <li> runs the example task thread
 <li> progressDialog.getResult()
 <li> returns the result set by the task
 </nl>

 */


public class ProgressDialog extends JDialog implements ProgressListener {

// Swing components

	private JProgressBar progressBar;
	private JLabel noteLabel;
	private JButton cancelButton;
	private JLabel iconLabel;

// optional icons

	public final static Icon INFO_ICON	=
			UIManager.getIcon("OptionPane.informationIcon");

	public final static Icon ERROR_ICON	=
			UIManager.getIcon("OptionPane.errorIcon");

	public final static Icon WARNING_ICON	=
			UIManager.getIcon("OptionPane.warningIcon");

	public final static Icon QUESTION_ICON	=
			UIManager.getIcon("OptionPane.questionIcon");

// This body of the actual work this progressDialog is performing.
// Can be null.

	private Runnable task;

// Result of the task when it completes.  Can be null.
// The caller should run getResult() or isCanceled() to see if there was
// an error.

	private Object result;

// Should the dialog display a cancel button.  The default is true.

	private boolean showCancelButton = true;

// Cancel method was called

	private boolean canceled = false;

///////////////////////////////////////////////////////////////////////

// Dialog box constructor.

	/**

	 @param Dialog owner to position the dialog box
	 @param String title of the dialog box
	 */


	public ProgressDialog(Dialog owner,String title) {
		// Modal, so setVisible(true) blocks the caller until the task hides the dialog. Only then
		// should getResult() be read.
		super(owner, title, true);
		initComponents();
		initLayout(title);
	}

	/**

	 @param Frame owner to position the dialog box
	 @param String title of the dialog box
	 */

	public ProgressDialog(Frame owner,String title) {
		super(owner, title, true);
		initComponents();
		initLayout(title);
	}

///////////////////////////////////////////////////////////////////////

// initializes components

	private void initComponents() {

		progressBar = new JProgressBar();

		cancelButton = new JButton("Cancel");


// icon

		iconLabel = new JLabel(INFO_ICON);

// allocate note so user can set text
// the caller should override the text

		noteLabel = new JLabel();

		// The window close button does nothing. Only the end of the task hides the dialog, so it
		// cannot be dismissed while the task is still running.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

// cancel marks the task as canceled; escape does the same

		Action cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
			// Always reports enabled, so the escape binding is not dropped as a disabled action. A
			// repeated cancel() only sets the same flag again.
			public boolean isEnabled() {
				return true;
			} 
		}; 

		// Removes any existing escape binding first, so escape maps to cancelAction alone.
		cancelButton.unregisterKeyboardAction(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		// WHEN_IN_FOCUSED_WINDOW lets escape cancel wherever focus is inside the dialog, not only
		// on the button.
		cancelButton.registerKeyboardAction(cancelAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// A click and escape run the same action, so both cancel the same way.
		cancelButton.addActionListener(cancelAction);
	}

///////////////////////////////////////////////////////////////////////

// Place the components with a grid bag layout.  You could place
// them with the factories that use sizing classes, but this is an
// old style application and this looks okay.

	private void initLayout(String title) {
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		// The icon spans both rows, beside the note and the progress bar.
		gc.gridheight = 2;					// take two rows
		pane.add(iconLabel, gc);

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weighty = 0;
		gc.gridx = 1;
		gc.gridheight = 1;
		pane.add(noteLabel, gc);
		// Both use gridx 1 with a relative gridy, so the note sits in row 0 and the bar in row 1.
		pane.add(progressBar, gc);

		gc.gridx = 0;
		// The button goes on the next row, centered across both columns.
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.CENTER;
		// A dialog titled exactly "Saving Project" never gets a cancel button, whatever
		// setShowCancelButton says. A null title throws NullPointerException here.
		if(!title.equals("Saving Project"))
			pane.add(cancelButton, gc);

		if (pane instanceof JComponent) {
			JComponent comp = (JComponent) pane;
			comp.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		}

		// A fixed size rather than pack(), so a long note is cut off instead of widening the
		// dialog.
		setSize(new Dimension(250, 125));
		setLocationRelativeTo(getParent());
	}

///////////////////////////////////////////////////////////////////////

// cancel setting

//When a progress dialog is canceled then the cancelled button is
//disabled (but it is not hidden).  It is enabled again by setVisible(true).

	private void cancel() {
		canceled = true;
		// The button stays disabled until the next setVisible(true) re-enables it.
		cancelButton.setEnabled(false);
		System.out.println("hit cancel");
	}

	/**
	 Return the result of the task.
	 It is reset to null when the task is launched.
	 */

	public Object getResult() {
		return result;
	}

///////////////////////////////////////////////////////////////////
// methods for the task
///////////////////////////////////////////////////////////////////

	/**
	 Increment the progress bar a single unit.
	 */

	public void incrementProgress() {
		int value = progressBar.getValue();
		// The bar's model clamps values to its range, so increments past the maximum have no
		// visible effect.
		progressBar.setValue(++value);
	}

	@Override
	public boolean isCanceled() { return canceled; }

/////////////////////////////////////////////////////////////////////////////
//
// simple example application
//
// extra slow counting with a simple cancelation
//
// much better cancelation is possible with little effort, but this will
// suffice for this example
//
// live example which mimics a continuing infinite loop

	public static final void main(String args[]) {

		final JFrame frame = new JFrame("Demo of ProgressDialog");

		final ProgressDialog dialog = new ProgressDialog(frame,"Making progress??");

// set by update count action of example
		String buttonText = new String("Do heavy duty complicated task!");
		final JButton buttonCount = new JButton(buttonText);

		Runnable countTask = new Runnable() {
			public void run() {

				dialog.setMaximum(100);

				for (int i = 0; i < 10; i++) {

					if (dialog.isCanceled()) return;

					try {
						Thread.sleep(100);			// simulate work
					} catch (InterruptedException e) { }

					for (int j = 0; j < 10; j++) {

						try {
							Thread.sleep(200);		// simulate work
						} catch (InterruptedException e) { }

						int count = i * 10 + j;

// simulate an error

						if (count > 26) { 
							dialog.setResult("What comes after " 
									+ count + "?"); 
							return; 
						}

						dialog.setNote("Counted to " + count);
						dialog.setProgress(count);
					}
				}
			}
		};

// live example which mimics an infinite loop

		final JProgressBar liveBar = new JProgressBar();

		Runnable liveDemoTask = new Runnable() {
			public void run() {
				int i = 0;
				int max = 100;
				boolean up = true;

				liveBar.setMaximum(max);

				for (;;) {
					try { Thread.sleep(100); } 
					catch (InterruptedException e) { }

					// The checks run before stepping, so i reaches max+1 and -1 before it turns.
					// The bar clamps those two values.
					if (i > max) up = false;
					if (i < 0) up = true;

					liveBar.setValue(i =
							up? ++i: --i);
				}
			}
		};

		// Runs on its own thread, so the frame keeps updating while the modal dialog is open.
		Thread live = new Thread(liveDemoTask); 
		live.start();

		ActionListener countAction = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Object error;

				dialog.setTask(countTask);

				Point location = frame.getLocation();
				location.x += 100;
				location.y += 100;
				dialog.setLocation(location);

				buttonCount.setEnabled(false);
				buttonCount.setText("doing it...");
				// Blocks here until the task ends, because the dialog is modal. The lines after it
				// run only once the dialog is hidden.
				dialog.setVisible(true);
//
// this dialog is modal and will grab the focus until it completes
//
				buttonCount.setText("Do heavy duty complicated task!");
				buttonCount.setEnabled(true);
				// In this demo, a non-null result means the task stopped with an error.
				if ((error = dialog.getResult()) != null) {
					String title = "Error while doing task!";
					JOptionPane.showMessageDialog(frame, error, title, 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};

///////////////////////////////////////////////////////////////////////////

		buttonCount.addActionListener(countAction);

		JTextArea message = new JTextArea();
		message.setText("  Watch how the frame still gets updated while" +
				" we are doing our heavy duty task!   ");

		frame.getContentPane().setLayout(new GridLayout(0, 1));

		frame.getContentPane().add(message);
		frame.getContentPane().add(buttonCount);
		frame.getContentPane().add(liveBar);

		frame.pack();

		frame.setVisible(true);
	}

	/**
	 Change the icon displayed on the progress dialog.  
	 */

	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}


	/**

	 Set the maximum value of the progress bar.
	 The progress is reset to zero when the task is launched.
	 <p>
	 See the example task in the main demo for usage. 
	 */
	@Override
	public void setMaximum(int max) {
		progressBar.setMaximum(max);
	}

	/**
	 Set the message on the progress dialog.
	 <p>
	 See the example task in the main demo for usage. 
	 */
	public void setNote(String message) {
		noteLabel.setText(message);
	}

	/**
	 Set the progress. The value has to be preset with setMaximum.
	 <p>
	 See the example task in the main demo for usage. 
	 */
	@Override
	public void setProgress(int progress) {
		progressBar.setValue(progress);
	}

	/**
	 Function sets the result of the thread.
	 */

	public void setResult(Object result) {
		this.result = result;
	}

//Whether the cancel button is shown; applied when the task is launched.

	public void setShowCancelButton(boolean show) {
		showCancelButton = show;
	}

/**

 Set the task which is launched when the dialog box becomes visible.
 After run() completes the dialog box is hidden.  
 */

	public void setTask(Runnable task) {
		this.task = task;
	}

////////////////////////////////////////////////////////////////////////

/**

 Functions sets the state of the progress dialog.  When true with
 and a task has been set then the dialog is reset, the dialog box is
 made visible, and the task executed in another thread.  When false
 the dialog box is hidden and a potentially still running task is
 left to complete.  
 */

	@Override
	public void setVisible(boolean b) {

// If there is a task, then setVisible(true) launches the task.  (Even
// if a previous task had not completed.)

		if (b  && task != null) {

// reset tasks's state

			canceled = false;
			cancelButton.setEnabled(true);

// set buttons and icon

			cancelButton.setVisible(showCancelButton);
			// The icon label is hidden when no icon is set, so no empty space is left.
			iconLabel.setVisible(iconLabel.getIcon() != null);

// clear previous result

			result = null;

			// Only the value is reset. The maximum from the previous run stays until the task
			// calls setMaximum.
			setProgress(0);

// set up the thread

			final TaskRunner r = new TaskRunner();

// let the window draw itself

			Runnable post = new Runnable() {
				public void run() {
					Thread t = new Thread(r);
					t.start();
				}
			};

			// The thread is started from the event queue, which the modal dialog processes once it
			// is shown. If the task started at once and finished first, its setVisible(false)
			// could come before the show, and the dialog would stay open.
			SwingUtilities.invokeLater(post);

		}

	// Always reached. With true and no task set, the dialog just shows and blocks without anything
	// to hide it.
	super.setVisible(b);
}

////////////////////////////////////////////////////////////////////////

//
// Class to execute the task
//
// Executes task in another thread.  If the task throws an unchecked
// exception then the dialog box is still hidden in a finally block.
//
////////////////////////////////////////////////////////////////////////

/**

 Class to represent the thread which executes the task
 This thread runs in parallel to the event thread. 

 */

private class TaskRunner implements Runnable {
	public void run() {
		// Hides the dialog even when the task throws, so the blocked setVisible(true) caller
		// always returns.
		try { task.run(); } 
		finally { setVisible(false); }
	}
}

///////////////////////////////////////////////////////////////////////

}
