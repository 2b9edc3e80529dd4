/*
 * Builds and shows the app's alert dialogs at once: an error report, a Yes/No confirm, the
 * conditions text and an ad message. The confirming button of the last three goes through
 * Conferma, which calls the listener's OnYes with the caller's key; No and the error's OK only
 * close the dialog.
 */
package zenratra.com.gisettemezzoplus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import zenratra.com.gisettemezzoplus.R;
import zenratra.com.gisettemezzoplus.contract.IDialogConfirm;

public class DialogForm {
	public static void ShowError(Context ctx,Exception e)
	{
		new AlertDialog.Builder(ctx)
			.setTitle("Error")
			.setMessage(e.getMessage()!=null ? e.getMessage() : e.toString())
			.setPositiveButton("OK",null)
			.show();
	}
	public static void ShowConfirm(Context ctx,String titolo,String messaggio,String key,IDialogConfirm listener)
	{
		new AlertDialog.Builder(ctx)
			.setTitle(titolo)
			.setMessage(messaggio)
			.setPositiveButton("Yes",Conferma(key,listener))
			.setNegativeButton("No",null)
			.show();
	}
	public static void ShowCondizioni(Context ctx,String key,boolean cancellabile,IDialogConfirm listener)
	{
		new AlertDialog.Builder(ctx)
			.setTitle("Info")
			.setMessage(R.string.Condizioni)
			.setCancelable(cancellabile)
			.setPositiveButton("OK",Conferma(key,listener))
			.show();
	}
	public static void ShowAdv(Context ctx,String key,String testo,IDialogConfirm listener)
	{
		new AlertDialog.Builder(ctx)
			.setMessage(testo)
			.setPositiveButton("OK",Conferma(key,listener))
			.show();
	}
	private static DialogInterface.OnClickListener Conferma(final String key,final IDialogConfirm listener)
	{
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				listener.OnYes(key);
			}
		};
	}
}
