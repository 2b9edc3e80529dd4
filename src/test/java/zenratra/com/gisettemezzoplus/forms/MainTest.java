/*
 * Robolectric tests that drive the Main activity through its buttons, slider, menu and dialogs,
 * and check the labels, card images and saved state they leave. Helpers launch Main from the
 * launcher intent, preset the deck so each dealt card is known, and advance the paused main looper
 * to fire the dealer's timer steps or deliver the ad request's result. Persistence is checked by
 * launching a later Main that reads the dati.dat an earlier one wrote. Ad tests run an HTTP server
 * in a child JVM and reach it through the http.proxyPort property, which @After restores.
 */
package zenratra.com.gisettemezzoplus.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zenratra.com.gisettemezzoplus.R;
import zenratra.com.gisettemezzoplus.type.DatiApplicazione;
import zenratra.com.gisettemezzoplus.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * tick() advances the main looper clock by this many milliseconds so one dealer timer interval
	 * elapses.
	 */
	private static final int TICK=2000;//KEY_TIMER secondi

	@Before
	public void azzera() {
		// esaminaPunti is static and outlives each Main instance, so it is cleared before every
		// test.
		Main.esaminaPunti=false;
	}

	/** Main come lo avvia il launcher: l'attivita MAIN/LAUNCHER del manifest. */
	private static ActivityController<? extends Main> avviaController() throws Exception {
		Context ctx=RuntimeEnvironment.getApplication();
		// Resolving the launcher intent starts whatever Main subclass the manifest declares;
		// asSubclass throws ClassCastException if it is not a Main.
		Intent lancio=ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Main> c=Class.forName(lancio.getComponent().getClassName()).asSubclass(Main.class);
		// setup() takes the activity through create, start, resume and visible, so its startup
		// work, including the ad request, has begun.
		return Robolectric.buildActivity(c,lancio).setup();
	}

	private static Main avvia() throws Exception {
		return avviaController().get();
	}

	/** Aspetta che la richiesta HTTP in corso finisca e ne consegna il risultato. */
	private static void attendiRichieste() throws Exception {
		CountDownLatch fatto=new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this countdown runs only
		// after the queued HTTP task's doInBackground has returned.
		AsyncTask.SERIAL_EXECUTOR.execute(fatto::countDown);
		assertTrue(fatto.await(30,TimeUnit.SECONDS));
		// onPostExecute is posted to the main looper; idling it delivers webPageResult before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tick() {
		// Runs every delayed post due within the next TICK ms on the paused looper, such as the
		// dealer's next timer step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
	}

	private static String testo(Main m,int id) {
		return ((TextView)m.findViewById(id)).getText().toString();
	}

	private static void clicca(Main m,int id) {
		m.findViewById(id).performClick();
	}

	private static int immagine(Main m,int id) {
		// Compares by the drawable resource id the image was created from, so assertions can use
		// R.drawable constants.
		return shadowOf(((ImageView)m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Il mazzo parte dalle carte date, poi le altre in ordine. */
	private static void mazzo(Main m,Integer... prime) {
		// Prime cards come first in the given order, then each other card from 1 to 40 ascending;
		// mazzo(m,4,6) gives 4,6,1,2,3,5,7,8 and so on.
		List<Integer> ar=new ArrayList<Integer>(Arrays.asList(prime));
		for(int c=1;c<=40;c++)
		{
			if(!ar.contains(c))
			{
				ar.add(c);
			}
		}
		m.dati.arEstrazione=new ArrayList<Integer>(ar);
		// Forty remaining with the matta flag cleared lets the next START deal from the top of
		// this list without reshuffling.
		m.dati.carteRimanenti=40;
		m.dati.MattaUscita=false;
	}

	private static Main nuovaMano(Integer... prime) throws Exception {
		Main m=avvia();
		mazzo(m,prime);
		// After START the dealer holds the first prime card face down and the player the second.
		clicca(m,R.id.cmdGO);
		return m;
	}

	private static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void premi(int bottone) {
		dialogo().getButton(bottone).performClick();
		// The dialog runs its button listener and dismissal through Handler messages, so the
		// looper is idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String messaggio(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void avvioDalLauncher() throws Exception {
		Main m=avvia();
		assertEquals("Player: 0",testo(m,R.id.lblScoreGiocatoreValue));
		assertEquals("Remaining cards 0",testo(m,R.id.lblCarteRimanentiValue));
		assertEquals("Dealer 0",testo(m,R.id.lblMazzierePunteggio));
		assertEquals("Player 0",testo(m,R.id.lblGiocatorePunteggio));
		assertEquals("Wager: 500",testo(m,R.id.lblPuntata));
		Button go=m.findViewById(R.id.cmdGO);
		assertEquals("START",go.getText().toString());
		assertTrue(go.isEnabled());
		assertFalse(m.findViewById(R.id.cmdStop).isEnabled());
		assertFalse(m.findViewById(R.id.cmdGetCarta).isEnabled());

		File init=new File(m.getFilesDir(),"appinit.txt");
		String id=new String(Files.readAllBytes(init.toPath()),"UTF-8");
		// The install id is eight digits, a dash, then at least one more digit.
		assertTrue(id,id.matches("\\d{8}-\\d+"));
		assertNotNull(FileHelper.getDati(m));
		// A later launch reads the stored id back instead of making a new one.
		assertEquals(id,avvia().InstallaID);

		attendiRichieste();
		AlertDialog d=dialogo();
		System.out.println("Main started: "+testo(m,R.id.lblScoreGiocatoreValue)+", dialog: "
			+(d!=null && d.isShowing() ? messaggio(d) : "none"));
	}

	// The stand-in in stubs/ serves the ad through the proxy settings
	private final String proxyPort=System.getProperty("http.proxyPort");
	private Process adServer=null;
	private BufferedReader adOut=null;

	private void avviaAdServer(String adv) throws Exception {
		int porta;
		try(ServerSocket s=new ServerSocket(0))
		{
			// Binding port 0 makes the OS pick a free port; the socket is closed so the child
			// server can bind it.
			porta=s.getLocalPort();
		}
		// stderr is merged into stdout so adOut reads everything the server prints.
		adServer=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","stubs/AdServer.java",
			Integer.toString(porta),adv).redirectErrorStream(true).start();
		adOut=new BufferedReader(new InputStreamReader(adServer.getInputStream(),"UTF-8"));
		// Waiting for the ready line keeps Main's request from reaching the port before the server
		// listens.
		assertTrue(adOut.readLine().startsWith("AdServer listening"));
		// Only the port is set here; requests reach the server only if http.proxyHost already
		// names the local host.
		System.setProperty("http.proxyPort",Integer.toString(porta));
	}

	@After
	public void fermaAdServer() {
		if(adServer!=null)
		{
			adServer.destroy();
		}
		System.setProperty("http.proxyPort",proxyPort);
	}

	@Test
	public void advDalServizio() throws Exception {
		avviaAdServer("Play again tomorrow");
		Main m=avvia();
		attendiRichieste();
		assertEquals("Play again tomorrow",messaggio(dialogo()));
		// The server echoes the id query parameter it got, which must be this install's id.
		assertEquals("id="+m.InstallaID,adOut.readLine());
	}

	@Test
	public void advVuotoOServizioAssente() throws Exception {
		// A body of only spaces counts as no ad, so no dialog opens.
		avviaAdServer("  ");
		avvia();
		attendiRichieste();
		assertNull(dialogo());
		adServer.destroy();
		// Waiting for exit leaves nothing listening for the next launch; a failed request must
		// open no dialog either.
		adServer.waitFor();
		avvia();
		attendiRichieste();
		assertNull(dialogo());
	}

	@Test
	public void nuovaManoConStart() throws Exception {
		Main m=nuovaMano(4,6);
		assertEquals(Arrays.asList(4),m.dati.carteMazziere);
		assertEquals(Arrays.asList(6),m.dati.carteGiocatore);
		assertEquals("Remaining cards 38",testo(m,R.id.lblCarteRimanentiValue));
		assertEquals("Wager: 500",testo(m,R.id.lblPuntata));
		assertEquals("ABBANDONA",testo(m,R.id.cmdGO));
		assertTrue(m.findViewById(R.id.cmdStop).isEnabled());
		assertTrue(m.findViewById(R.id.cmdGetCarta).isEnabled());
		assertEquals(R.drawable.c00,immagine(m,R.id.imgCarta1));//coperta
		// Dealer cards start at imgCarta1 and player cards at imgCarta6; slots not in use, like
		// imgCarta2, are INVISIBLE.
		assertEquals(R.drawable.c06,immagine(m,R.id.imgCarta6));
		assertEquals(View.INVISIBLE,m.findViewById(R.id.imgCarta2).getVisibility());
		assertEquals("Player 6.0",testo(m,R.id.lblGiocatorePunteggio));
	}

	@Test
	public void puntataConLoSlider() throws Exception {
		Main m=nuovaMano(4,6);
		SeekBar sl=m.findViewById(R.id.slPuntata);
		assertTrue(sl.isEnabled());
		// Each slider step is 500: progress 3 gives 1500, shown with a dot as thousands separator
		// and saved to dati.dat at once.
		sl.setProgress(3);
		assertEquals("Wager: 1.500",testo(m,R.id.lblPuntata));
		assertEquals(1500,((DatiApplicazione)FileHelper.getDati(m)).puntata);
		// Progress 0 is pushed back to 1, so the wager never drops below 500.
		sl.setProgress(0);
		assertEquals(1,sl.getProgress());
		assertEquals("Wager: 500",testo(m,R.id.lblPuntata));
		clicca(m,R.id.cmdGetCarta);
		assertFalse(sl.isEnabled());
	}

	@Test
	public void cartaFinoASetteEMezzoOSballo() throws Exception {
		Main m=nuovaMano(4,2,5,21);
		clicca(m,R.id.cmdGetCarta);
		assertEquals("Player 7.0",testo(m,R.id.lblGiocatorePunteggio));
		assertEquals("Remaining cards 37",testo(m,R.id.lblCarteRimanentiValue));
		// Card 21 scores 1, since (21-1)%10 is 0, taking 7 to 8, over 7.5, so the 500 wager is
		// lost and the hand ends.
		clicca(m,R.id.cmdGetCarta);
		assertEquals("You exceeded 7.5. You lost!",testo(m,R.id.lblMessaggio));
		assertEquals("Player: -500",testo(m,R.id.lblScoreGiocatoreValue));
		assertEquals("START",testo(m,R.id.cmdGO));
		assertFalse(m.findViewById(R.id.cmdGetCarta).isEnabled());
		assertEquals(R.drawable.c04,immagine(m,R.id.imgCarta1));

		// Player 7 plus card 18, which scores 0.5, makes exactly 7.5: drawing is disabled but Stop
		// stays available.
		m=nuovaMano(4,7,18);
		clicca(m,R.id.cmdGetCarta);
		assertEquals("Player 7.5",testo(m,R.id.lblGiocatorePunteggio));
		assertFalse(m.findViewById(R.id.cmdGetCarta).isEnabled());
		assertTrue(m.findViewById(R.id.cmdStop).isEnabled());
	}

	@Test
	public void cartaConMazzoVuotoRimescolaDietroLeCarteInTavola() throws Exception {
		Main m=nuovaMano(4,6);
		m.dati.carteRimanenti=0;
		clicca(m,R.id.cmdGetCarta);
		List<Integer> ar=m.dati.arEstrazione;
		assertEquals(40,new HashSet<Integer>(ar).size());
		// The rebuilt deck keeps the two table cards at its head and the 38 others after them, so
		// the player draws the card at index 2 and 37 remain.
		assertEquals(Arrays.asList(4,6),ar.subList(0,2));
		assertEquals(Arrays.asList(6,ar.get(2)),m.dati.carteGiocatore);
		assertEquals("Remaining cards 37",testo(m,R.id.lblCarteRimanentiValue));
	}

	@Test
	public void stopIlMazziereGiocaATempo() throws Exception {
		Main m=nuovaMano(4,6,12);
		clicca(m,R.id.cmdStop);
		assertEquals("Now play the dealer",testo(m,R.id.lblMessaggio));
		assertFalse(m.findViewById(R.id.cmdGO).isEnabled());
		assertEquals(R.drawable.c04,immagine(m,R.id.imgCarta1));
		// Each tick is one dealer step: the first draws card 12, scoring 2, for 6; the second
		// decides to stop; the third settles.
		tick();
		assertEquals(Arrays.asList(4,12),m.dati.carteMazziere);
		tick();
		assertEquals("The dealer stops",testo(m,R.id.lblMessaggio));
		tick();
		assertEquals("You lost!",testo(m,R.id.lblMessaggio));//6 a 6: vince il mazziere
		assertEquals("Player: -500",testo(m,R.id.lblScoreGiocatoreValue));
		assertEquals("START",testo(m,R.id.cmdGO));
		tick();
		assertEquals(Arrays.asList(4,12),m.dati.carteMazziere);//il timer si e fermato

		// Lo schermo ruotato durante il turno del mazziere: gioca solo il timer della nuova Main.
		ActivityController<? extends Main> c=avviaController();
		mazzo(c.get(),4,6,12);
		clicca(c.get(),R.id.cmdGO);
		clicca(c.get(),R.id.cmdStop);
		// recreate() replaces the activity mid-turn; two ticks must then reach the same point that
		// two ticks reached in the first run.
		c.recreate();
		tick();
		tick();
		assertEquals("The dealer stops",testo(c.get(),R.id.lblMessaggio));
	}

	@Test
	public void abbandonaConSiONo() throws Exception {
		Main m=nuovaMano(4,6);
		((SeekBar)m.findViewById(R.id.slPuntata)).setProgress(3);
		// Pressing GO during a hand asks before leaving, and No keeps the hand as it was.
		clicca(m,R.id.cmdGO);
		assertEquals("You want to leave?",messaggio(dialogo()));
		premi(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ABBANDONA",testo(m,R.id.cmdGO));
		assertEquals(Arrays.asList(6),m.dati.carteGiocatore);

		clicca(m,R.id.cmdGO);
		premi(DialogInterface.BUTTON_POSITIVE);
		// Leaving costs half the 1500 wager, 750, and the wager goes back to 500.
		assertEquals("Player: -750",testo(m,R.id.lblScoreGiocatoreValue));
		assertEquals("Wager: 500",testo(m,R.id.lblPuntata));
		assertEquals("START",testo(m,R.id.cmdGO));
		assertEquals(R.drawable.c00,immagine(m,R.id.imgCarta6));
	}

	@Test
	public void infoDalPulsanteEDalMenu() throws Exception {
		Main m=avvia();
		String condizioni=m.getString(R.string.Condizioni);
		clicca(m,R.id.cmdInfo);
		AlertDialog d=dialogo();
		assertEquals(condizioni,messaggio(d));
		premi(DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		shadowOf(m).clickMenuItem(R.id.MnInfo);
		// The menu item opens a new dialog rather than showing the dismissed one again.
		assertNotSame(d,dialogo());
		assertEquals(condizioni,messaggio(dialogo()));
	}

	@Test
	public void ripresaDalFileDati() throws Exception {
		Main m=nuovaMano(4,6,11);
		((SeekBar)m.findViewById(R.id.slPuntata)).setProgress(2);
		// Player 6 plus card 11, scoring 1, makes 7 with a 1000 wager, which the next launch must
		// read back.
		clicca(m,R.id.cmdGetCarta);

		Main r=avvia();
		assertEquals("Wager: 1.000",testo(r,R.id.lblPuntata));
		assertEquals("Player 7.0",testo(r,R.id.lblGiocatorePunteggio));
		assertEquals("ABBANDONA",testo(r,R.id.cmdGO));
		assertEquals(R.drawable.c00,immagine(r,R.id.imgCarta1));
		// The face-down dealer card keeps its number as the view tag while showing the back image.
		assertEquals("4",r.findViewById(R.id.imgCarta1).getTag());
		assertEquals(R.drawable.c06,immagine(r,R.id.imgCarta6));
		assertEquals(R.drawable.c11,immagine(r,R.id.imgCarta7));
		assertEquals(View.INVISIBLE,r.findViewById(R.id.imgCarta8).getVisibility());

		clicca(r,R.id.cmdStop);
		r.timer.cancel();//l'app chiusa durante il turno del mazziere
		Main t=avvia();
		assertEquals("Now play the dealer",testo(t,R.id.lblMessaggio));
		// The dealer draws card 1, next in the preset deck, for 4+1=5; six ticks leave room to
		// stop and settle.
		for(int x=0;x<6;x++)
		{
			tick();
		}
		assertEquals("You won!",testo(t,R.id.lblMessaggio));//5 a 7
		assertEquals("Player: 1.000",testo(t,R.id.lblScoreGiocatoreValue));
	}

	@Test
	public void erroreDiLetturaMostraIlDialogo() throws Exception {
		Context ctx=RuntimeEnvironment.getApplication();
		// Bytes that are not a serialized object make reading dati.dat throw at startup; Main must
		// show the Error dialog and still be ready for START.
		Files.write(new File(ctx.getFilesDir(),"dati.dat").toPath(),"non un oggetto".getBytes("UTF-8"));
		Main m=avvia();
		assertEquals("Error",shadowOf(dialogo()).getTitle().toString());
		assertEquals("START",testo(m,R.id.cmdGO));
	}

	// The game rules behind the buttons
	private static void mani(Main m,List<Integer> mazziere,List<Integer> giocatore,int tocca) {
		m.dati.carteMazziere=new ArrayList<Integer>(mazziere);
		m.dati.carteGiocatore=new ArrayList<Integer>(giocatore);
		m.dati.ToccaAlGiocatore=tocca;
		// PreparaTavoloCarte recomputes points and labels from the hands just set, so the rule
		// tests need no dealing.
		m.PreparaTavoloCarte();
	}

	/** Un tick del turno del mazziere con queste mani: true se si ferma, false se pesca. */
	private static boolean mazziereSiFerma(Main m,List<Integer> mazziere,List<Integer> giocatore) {
		mazzo(m);
		m.dati.carteRimanenti=30;
		m.dati.GameInCorso=true;
		// GameInCorso with stato 1 and tocca 0 lets onInterval(2), called directly without the
		// timer, act as one dealer tick.
		m.dati.stato=1;
		mani(m,mazziere,giocatore,0);
		Main.esaminaPunti=false;
		m.onInterval(2);
		// A tick either sets esaminaPunti and leaves the dealer's hand as it is, or draws exactly
		// one card; anything else fails here.
		assertEquals(mazziere.size()+(Main.esaminaPunti ? 0 : 1),m.dati.carteMazziere.size());
		return Main.esaminaPunti;
	}

	@Test
	public void punteggioDelleCarte() throws Exception {
		Main m=avvia();
		// Scores repeat every ten cards: 1 to 7 score face value, the last three 0.5; card 28
		// gives (28-1)%10=7, so 0.5.
		double[] attesi={1,2,3,4,5,6,7,0.5,0.5,0.5};
		for(int c=1;c<=40;c++)
		{
			assertEquals("carta "+c,attesi[(c-1)%10],m.PunteggioCarta(c),0);
		}
	}

	@Test
	public void mattaEPuntoVisibileAlMazziere() throws Exception {
		Main m=avvia();
		mani(m,Arrays.asList(10),Arrays.asList(3,18,10),1);
		assertEquals(0.5,m.dati.puntoMazziere,0);//la matta iniziale non vale
		assertEquals(7.5,m.dati.puntoGiocatore,0);//4.0 intero
		assertEquals("0",m.dati.lblMazzierePunteggio);
		mani(m,Arrays.asList(2,10),Arrays.asList(3,14,10),0);
		assertEquals(7,m.dati.puntoMazziere,0);//2.5 con mezzo
		assertEquals(7.5,m.dati.puntoGiocatore,0);//gia 7.5
		assertEquals(7.5,m.dati.puntoGiocatoreVisibile,0);
		// The visible point leaves out the player's first card: 10,5 shows 5 although the total is
		// 7, 5,22 shows 2, and a visible matta after 3 shows 7.
		mani(m,Arrays.asList(1),Arrays.asList(3,10),1);
		assertEquals(7,m.dati.puntoGiocatoreVisibile,0);
		mani(m,Arrays.asList(1),Arrays.asList(10,5),1);
		assertEquals(7,m.dati.puntoGiocatore,0);
		assertEquals(5,m.dati.puntoGiocatoreVisibile,0);
		mani(m,Arrays.asList(1),Arrays.asList(5,22),1);
		assertEquals(2,m.dati.puntoGiocatoreVisibile,0);
	}

	@Test
	public void mazziereSiFermaOPesca() throws Exception {
		Main m=avvia();
		// Each case sets both hands and runs one dealer tick; the player's first card is hidden,
		// so [2] shows nothing and [2,4] shows 4.
		assertTrue(mazziereSiFerma(m,Arrays.asList(6),Arrays.asList(2)));//niente visibile
		assertFalse(mazziereSiFerma(m,Arrays.asList(5),Arrays.asList(2)));
		assertTrue(mazziereSiFerma(m,Arrays.asList(5),Arrays.asList(2,4)));
		assertFalse(mazziereSiFerma(m,Arrays.asList(4),Arrays.asList(2,4)));//pari sotto 7.5
		assertFalse(mazziereSiFerma(m,Arrays.asList(18,4),Arrays.asList(2,4)));//sopra ma sotto 5
		assertTrue(mazziereSiFerma(m,Arrays.asList(7,28),Arrays.asList(7,18)));
		assertFalse(mazziereSiFerma(m,Arrays.asList(7),Arrays.asList(7,18)));
		assertTrue(mazziereSiFerma(m,Arrays.asList(7),Arrays.asList(3,10)));//matta visibile: basta 7
	}

	@Test
	public void esitoDellaManoVintaOSballoDelMazziere() throws Exception {
		Main m=avvia();
		m.dati.GameInCorso=true;
		m.dati.stato=1;
		// Player card 27 scores 7 against the dealer's 5; with esaminaPunti already true the tick
		// settles, paying 500.
		mani(m,Arrays.asList(5),Arrays.asList(27),0);
		Main.esaminaPunti=true;
		m.onInterval(2);
		assertEquals("You won!",m.dati.Messaggio);
		assertEquals(500,m.dati.ScoreGiocatore);
		m.dati.GameInCorso=true;
		m.dati.stato=1;
		// Dealer 5 plus card 16, scoring 6, is 11, over 7.5, so the player wins another 500 and
		// the hand ends.
		mani(m,Arrays.asList(5,16),Arrays.asList(27),0);
		m.onInterval(2);
		assertEquals("Dealer exceeded 7.5. You won!",m.dati.Messaggio);
		assertEquals(1000,m.dati.ScoreGiocatore);
		assertFalse(m.dati.GameInCorso);
	}

	@Test
	public void startRimescolaDopoLaMattaOConMenoDiDueCarte() throws Exception {
		Main m=nuovaMano(10,7,5);
		clicca(m,R.id.cmdGetCarta);//sballo: la mano finisce con la matta in tavola
		clicca(m,R.id.cmdGO);
		// A hand that ended with the matta out makes START reshuffle all 40, then deal two,
		// leaving 38.
		assertEquals(40,new HashSet<Integer>(m.dati.arEstrazione).size());
		assertEquals(38,m.dati.carteRimanenti);

		clicca(m,R.id.cmdGO);
		premi(DialogInterface.BUTTON_POSITIVE);//abbandona
		// One card is fewer than a deal needs, so START reshuffles again and 38 remain.
		m.dati.carteRimanenti=1;
		clicca(m,R.id.cmdGO);
		assertEquals(38,m.dati.carteRimanenti);
	}
}
