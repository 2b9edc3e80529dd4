/*
 * Callback run with a dialog's key when its confirming button is pressed.
 */
package zenratra.com.gisettemezzoplus.contract;

public interface IDialogConfirm {
	void OnYes(String key);
}
