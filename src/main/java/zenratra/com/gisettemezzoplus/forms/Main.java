/*
 * Runs a card game in which the player draws toward a total of 7.5 without going over, and the
 * dealer then plays by itself on a two-second timer. All game state lives in dati: it is loaded or
 * created in onCreate, and it is saved by SalvaDati after every move. PreparaTavoloCarte
 * recomputes the totals and lays the ten card image views, with slots 0-4 for the dealer and slots
 * 5-9 for the player. SalvaDati copies the visibility and tag of each slot back into dati, and
 * ImpostaGUI redraws buttons, labels and cards from dati alone, so the table survives a restart.
 * The deck is arEstrazione, a list of 40 card numbers that is read at index 40-carteRimanenti.
 */
package zenratra.com.gisettemezzoplus.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import zenratra.com.gisettemezzoplus.R;
import zenratra.com.gisettemezzoplus.contract.IDialogConfirm;
import zenratra.com.gisettemezzoplus.contract.IHttpRequestHelper;
import zenratra.com.gisettemezzoplus.contract.ITimeHelper;
import zenratra.com.gisettemezzoplus.type.DatiApplicazione;
import zenratra.com.gisettemezzoplus.util.DateUtil;
import zenratra.com.gisettemezzoplus.util.DialogForm;
import zenratra.com.gisettemezzoplus.util.Enviroment;
import zenratra.com.gisettemezzoplus.util.FileHelper;
import zenratra.com.gisettemezzoplus.util.FileSystemHelper;
import zenratra.com.gisettemezzoplus.util.HttpRequestHelper;
import zenratra.com.gisettemezzoplus.util.TimerHelper;

import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class Main extends Activity implements IDialogConfirm,IHttpRequestHelper,ITimeHelper,Comparator<Integer>{

	/**
	 * Installation id read from or written to appinit.txt; it is sent as the id query parameter of
	 * the ad request.
	 */
	String InstallaID="";	
	/**
	 * The whole persisted game: hands, deck, totals, score, wager, state and message; it is never
	 * null after LeggiDati returns.
	 */
	DatiApplicazione dati=null;
	
	Button cmdNew=null; //pulsante in alto: Start,Abbandona
	Button cmdInfo=null;
	Button cmdStop=null; //Mantieni e vedi mazziere
	Button cmdGetCarta=null; //pulsante richiesta carte giocatore (non separo l'elaborazione)
	
	TextView lblScoreGiocatoreValue=null; //valore punti del giocatore
	TextView lblCarteRimanentiValue=null; //carte del mazzo che sono rimaste
	TextView lblMazzierePunteggio=null;
	TextView lblGiocatorePunteggio=null;
	TextView lblPuntata=null;
	/**
	 * Card slots: indices 0-4 show the dealer's hand and 5-9 the player's; each tag holds the card
	 * number as a String.
	 */
	ImageView[] imgCarte=new ImageView[10];//array controlli gestione immagini
	
	TextView lblMessaggio=null; //per info varie
	/**
	 * Set on the tick when the dealer stops, so that the next tick settles the hand; it is static
	 * and outside dati, so SalvaDati does not store it.
	 */
	static boolean esaminaPunti=false;

	/**
	 * Request keys: KEY_ADV tags the ad request, KEY_TIMER tags the timer and also serves as its
	 * period in seconds through StartTimer.
	 */
	private static final int KEY_SERVICE=0;
	private static final int KEY_ADV=1;
	private static final int KEY_TIMER=2;

	TimerHelper timer=null;
	private static final int TIMER=1000;
	/**
	 * Values of dati.stato: before the first hand, hand in play, hand finished.
	 */
	private static final int STATO_INIT=0;
	private static final int STATO_GAME=1;
	private static final int STATO_END_STEP=2;
	
	private static final String URL_SERVICE_ADV="http://www.gamesite.example/GetADV.asp";
	private static final String QRY_ID="id";
	private static final String APPINIT_TXT="appinit.txt";
	SeekBar slPuntata=null;//Moltiplicare per 500
	
	private static final String KEY_ENDSTEP="endstep";
	private static final String KEY_CANCEL="cancel";
	private static final String KEY_INFO="info";
	private static final String ADV="Adv";
	private static final String CONDIZIONI="Condizioni";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		// Both run before any view lookup, and LeggiDati guarantees dati is set before onStart
		// reads it.
		CreaLeggiInstallID();
		LeggiDati();//forza validita file dati
		
		cmdNew=(Button)findViewById(R.id.cmdGO);
		cmdInfo=(Button)findViewById(R.id.cmdInfo);
		cmdStop=(Button)findViewById(R.id.cmdStop);
		cmdGetCarta=(Button)findViewById(R.id.cmdGetCarta);
		lblScoreGiocatoreValue=(TextView)findViewById(R.id.lblScoreGiocatoreValue);
		lblCarteRimanentiValue=(TextView)findViewById(R.id.lblCarteRimanentiValue);
		lblMazzierePunteggio=(TextView)findViewById(R.id.lblMazzierePunteggio);
		lblGiocatorePunteggio=(TextView)findViewById(R.id.lblGiocatorePunteggio);	
		lblPuntata=(TextView)findViewById(R.id.lblPuntata);
		lblMessaggio=(TextView)findViewById(R.id.lblMessaggio);
		
		// The ten placeholder views built here are all replaced by the layout views found just
		// below.
		for(int x=0;x<10;x++)
		{
			imgCarte[x]=new ImageView(this);
			imgCarte[x].setImageResource(GetImageDaIndice(0));
		}
			imgCarte[0]=(ImageView)findViewById(R.id.imgCarta1);
			imgCarte[1]=(ImageView)findViewById(R.id.imgCarta2);
			imgCarte[2]=(ImageView)findViewById(R.id.imgCarta3);
			imgCarte[3]=(ImageView)findViewById(R.id.imgCarta4);
			imgCarte[4]=(ImageView)findViewById(R.id.imgCarta5);
			imgCarte[5]=(ImageView)findViewById(R.id.imgCarta6);
			imgCarte[6]=(ImageView)findViewById(R.id.imgCarta7);
			imgCarte[7]=(ImageView)findViewById(R.id.imgCarta8);
			imgCarte[8]=(ImageView)findViewById(R.id.imgCarta9);
			imgCarte[9]=(ImageView)findViewById(R.id.imgCarta10);
		// Each wager step is worth 500, so progress 4 means a wager of 2000.
		slPuntata=(SeekBar)findViewById(R.id.slPuntata);
		slPuntata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 is pushed up to 1, so the lowest wager is 500; every change is saved
				// at once.
				int v=slPuntata.getProgress();
				if(v==0)
				{
					v++;
					slPuntata.setProgress(v);
				}
				ImpostaPuntata(v);
				SalvaDati();
			}
		});
		// Replaced by a fresh two-second timer whenever StartTimer runs.
		timer=new TimerHelper(this,KEY_TIMER,TIMER);
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		// The ad request is sent again on each start, and its reply arrives later in
		// webPageResult.
		CaricaAdv();
		ImpostaGUI();
		// Resumes the dealer's turn when the activity comes back in the middle of it.
		if(	dati.stato==STATO_GAME
			&& dati.GameInCorso 
			&& dati.ToccaAlGiocatore==0 )
		{
			StartTimer(KEY_TIMER);
		}
	}//end method

	@Override
	protected void onStop() {
		
		super.onStop();
		// The dealer's timer stops with the screen, and onStart starts it again.
		timer.cancel();
	}//end method
	
	/**
	 * Builds a new timer each time, so the period is sec seconds; with KEY_TIMER it is 2 seconds.
	 */
	private void StartTimer(int sec)
	{
		timer=new TimerHelper(this,KEY_TIMER,sec * 1000);
		timer.start();
	}
	
	/**
	 * Rebuilds every visible element from dati alone, so it can run after any change or after a
	 * restart.
	 */
	private void ImpostaGUI() {
		VisualizzaPunteggio();
		NumberFormat nf=NumberFormat.getInstance(new Locale("it", "IT"));
		String testo=nf.format(dati.puntata);
		lblPuntata.setText("Wager: "+testo);
		lblMazzierePunteggio.setText("Dealer "+dati.lblMazzierePunteggio);
		lblGiocatorePunteggio.setText("Player "+dati.lblGiocatorePunteggio);
		VisualizzaCarteRimanenti();
		switch(dati.stato)
		{
			// Before the first hand all ten slots show the back image (index 0) with tag "0", and
			// only Start is enabled.
			case STATO_INIT:
				cmdNew.setText(getResources().getString(R.string.START));
				cmdNew.setEnabled(true);
				cmdStop.setEnabled(false);
				cmdGetCarta.setEnabled(false);
				slPuntata.setEnabled(false);
				lblMessaggio.setText(dati.Messaggio);
				for(int x=0;x<10;x++)
				{
					imgCarte[x].setVisibility(View.VISIBLE);
					imgCarte[x].setImageResource(GetImageDaIndice(0));
					imgCarte[x].setTag("0");
				}
				break;
			// The buttons work only on the player's turn; during the dealer's turn the timer
			// drives play.
			case STATO_GAME:
				cmdNew.setText(getResources().getString(R.string.ABBANDONA));
				if(dati.ToccaAlGiocatore==1)
				{
					cmdNew.setEnabled(true);
					cmdStop.setEnabled(true);
					cmdGetCarta.setEnabled(true);
				}
				else//deve essere false. Se c'è problema potrebbe essere stato salavato male
				{
					cmdNew.setEnabled(false);
					cmdStop.setEnabled(false);
					cmdGetCarta.setEnabled(false);
				}
				// At exactly 7.5 the player cannot draw again but may still stop.
				if(dati.puntoGiocatore==7.5)
				{
					cmdGetCarta.setEnabled(false);
				}
				// The wager may change only while the player holds the single dealt card.
				if(dati.carteGiocatore.size()==1)
				{
					slPuntata.setEnabled(true);
				}
				else
				{
					slPuntata.setEnabled(false);
				}
				lblMessaggio.setText(dati.Messaggio);
				String tg="";
				// Slots are redrawn from the saved Carta and CarteVisibili arrays rather than from
				// the hands; an empty saved tag shows as the back image.
				int lx=dati.CarteVisibili.length;
				for(int x=0;x<lx;x++)
				{
					tg=dati.Carta[x];
					if(dati.CarteVisibili[x])
					{
						if(tg.length()==0)
						{
							tg="0";
						}
						imgCarte[x].setVisibility(View.VISIBLE);
						// The dealer's first card stays face down while the player is still
						// drawing.
						if(dati.ToccaAlGiocatore==1 && x==0)
						{
							imgCarte[x].setImageResource(GetImageDaIndice(0));
						}
						else
						{
							imgCarte[x].setImageResource(GetImageDaIndice(Integer.valueOf(tg)));
						}
					}
					else
					{
						imgCarte[x].setVisibility(View.INVISIBLE);
						imgCarte[x].setImageResource(0);
					}
					imgCarte[x].setTag(tg);
				}
				break;
			// At the end of a hand every visible card is shown face up, including the dealer's
			// first one.
			case STATO_END_STEP:
				cmdNew.setText(getResources().getString(R.string.START));
				cmdNew.setEnabled(true);
				cmdStop.setEnabled(false);
				cmdGetCarta.setEnabled(false);
				slPuntata.setEnabled(false);
				lblMessaggio.setText(dati.Messaggio);
				tg="";
				lx=dati.CarteVisibili.length;
				for(int x=0;x<lx;x++)
				{
					tg=dati.Carta[x];
					if(dati.CarteVisibili[x])
					{
						if(tg.length()==0)
						{
							tg="0";
						}
						imgCarte[x].setVisibility(View.VISIBLE);
						imgCarte[x].setImageResource(GetImageDaIndice(Integer.valueOf(tg)));
					}
					else
					{
						imgCarte[x].setVisibility(View.INVISIBLE);
						imgCarte[x].setImageResource(0);
					}
					imgCarte[x].setTag(tg);
				}
				break;
		}
		// This is the inverse of ImpostaPuntata: a wager of 1500 sets progress 3. Setting it fires
		// the listener, which saves again, so it follows the cards being laid from dati.
		slPuntata.setProgress(dati.puntata/500);
	}//end method

	void VisualizzaCarteRimanenti()
	{
		lblCarteRimanentiValue.setText("Remaining cards "+Integer.toString(dati.carteRimanenti));
	}
	/**
	 * Sets the wager in steps of 500: v=3 gives 1500, shown as "1.500" in Italian grouping.
	 */
	private void ImpostaPuntata(int v)
	{
		dati.puntata=500*v;//ogni step =500 punti. 1 è il minimo
		NumberFormat nf=NumberFormat.getInstance(new Locale("it", "IT"));
		String testo=nf.format(dati.puntata);
		lblPuntata.setText("Wager: "+testo);
	}
	private int GetPuntata()
	{
		return dati.puntata;
	}
	/**
	 * Copies the current state of each slot into dati before writing it, so the caller must lay
	 * the slots first; on failure it shows an error dialog and returns false.
	 */
	public boolean SalvaDati()
	{
		boolean r=false;
		try
		{
			int lx=imgCarte.length;
			for(int x=0;x<lx;x++)
			{
				dati.CarteVisibili[x]=imgCarte[x].getVisibility()==View.VISIBLE;
				Object o=imgCarte[x].getTag();
				// Hidden slots carry a null tag from PreparaTavoloCarte and are stored as an empty
				// string.
				if(o!=null)
				{
					dati.Carta[x]=(String)o;
				}
				else
				{
					dati.Carta[x]="";
				}
			}
			FileHelper.salvaDati(this, dati);
			r=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			DialogForm.ShowError(this,e);
		}
		return r;
	}//end method
	
	/**
	 * Handles all four buttons, told apart by view id; any exception is shown in an error dialog.
	 */
	public void cmdElabora_OnClick(View view) {
		try
		{
			if(view.getId()==R.id.cmdGO)
			{
				// Leaving a hand in play needs confirmation, and the answer comes back through
				// OnYes with KEY_CANCEL.
				if(dati.stato==STATO_GAME)
				{
					DialogForm.ShowConfirm(this, "Question", "You want to leave?", KEY_CANCEL,this);
				}
				else
				{
					dati.Messaggio="";
					dati.carteMazziere.clear();
					dati.carteGiocatore.clear();
					// A new hand is dealt only when none is in progress, so pressing Start at the
					// end of a hand deals fresh cards.
					if(!dati.GameInCorso)
					{
						// The deck is reshuffled when it cannot cover the two opening cards, or
						// when card 10 came out in the last hand.
						if(dati.carteRimanenti<2 || dati.MattaUscita)
						{
							MescolaCarte();
							if(dati.MattaUscita)
							{
								dati.MattaUscita=false;
							}
						}
						// Cards are read from the front of arEstrazione: with 40 left the dealer
						// gets index 0, and with 39 left the player gets index 1.
						dati.carteMazziere.add(dati.arEstrazione.get(40-dati.carteRimanenti));//1
						dati.carteRimanenti--;
						dati.carteGiocatore.add(dati.arEstrazione.get(40-dati.carteRimanenti));//2
						dati.carteRimanenti--;
						dati.ToccaAlGiocatore=1;
						// Each new hand starts again at the lowest wager of 500.
						ImpostaPuntata(1);

						PreparaTavoloCarte();
						VisualizzaCarteRimanenti();	
						dati.GameInCorso=true;
						dati.stato=STATO_GAME;
					}//end if
					SalvaDati();
					ImpostaGUI();
				}//end else
			}
			else if(view.getId()==R.id.cmdInfo)
			{
				DialogForm.ShowCondizioni(this, KEY_INFO, true,this);
			}
			else if(view.getId()==R.id.cmdStop)//keep e vedi il mazziere
			{
				// Hands the turn to the dealer; PreparaTavoloCarte then shows the dealer's first
				// card and total, and the timer starts the dealer's play.
				dati.ToccaAlGiocatore=0;
				PreparaTavoloCarte();
				
				dati.Messaggio="Now play the dealer";
				SalvaDati();
				 
				ImpostaGUI();
				StartTimer(KEY_TIMER);
			}
			else if(view.getId()==R.id.cmdGetCarta)
			{
				// An empty deck is rebuilt from the cards not on the table before drawing.
				if(dati.carteRimanenti<1)
				{
					MescolaCarteGiocate();
				}
				// Five slots show a hand. With five cards [a,b,c,d,e] and new card n the list
				// becomes [b,c,d,e,n,a], so the new card fills slot 4 and the first card moves
				// past the shown slots.
				if(dati.carteGiocatore.size()>=5)//stessa gestione che mazziere
				{
					int primo=dati.carteGiocatore.get(0);
					dati.carteGiocatore.remove(0);
					dati.carteGiocatore.add(4,dati.arEstrazione.get(40-dati.carteRimanenti));
					dati.carteGiocatore.add(primo);
				}
				else
				{
					dati.carteGiocatore.add(dati.arEstrazione.get(40-dati.carteRimanenti));
				}
				dati.carteRimanenti--;
				VisualizzaCarteRimanenti();
				PreparaTavoloCarte();
				// The bust test reads puntoGiocatore as just recomputed by PreparaTavoloCarte, so
				// that call has to come first.
				if(dati.puntoGiocatore>7.5 )//perdita giocatore
				{
					dati.Messaggio="You exceeded 7.5. You lost!";
					dati.ScoreGiocatore-=GetPuntata();
					dati.ToccaAlGiocatore=0;
					VisualizzaPunteggio();
					dati.GameInCorso=false;
					dati.stato=STATO_END_STEP;
					// Laid again now that ToccaAlGiocatore is 0, which turns the dealer's first
					// card face up and shows the dealer's total.
					PreparaTavoloCarte();
				}
				SalvaDati();
				ImpostaGUI();
			}
		}//end try
		catch(Exception err)
		{
			DialogForm.ShowError(this, err);
		}//end catch
	}//end method
	
	/**
	 * Recomputes both totals, the score the dealer plays against, and the display labels, and lays
	 * all ten slots from the two hands.
	 */
	void PreparaTavoloCarte()
	{
		// MattaUscita is rebuilt from scratch: it ends up true only if either hand now holds card
		// 10.
		dati.MattaUscita=false;
		dati.puntoGiocatore=0;
		dati.puntoGiocatoreVisibile=0;
		dati.puntoMazziere=0;
		int cM=dati.carteMazziere.size();
		int x=0;
		double punto=0;
		for(x=0;x<cM;x++)
		{
			if(dati.carteMazziere.get(x)==10)
			{
				dati.MattaUscita=true;//matta
			}
			punto+=PunteggioCarta(dati.carteMazziere.get(x));
		}
		// The sum holds only whole numbers and halves, so resto is 0 or 0.5. With a card 10 in a
		// hand of two or more cards and a total under 7.5, a whole total becomes 7.5 and a half
		// total becomes 7. For example, 3+3+10 = 6.5 becomes 7, while 3+18+10 = 4.0 becomes 7.5.
		double resto=punto - (int)punto;//0,0.5
		//matta mazziere
		if(	dati.MattaUscita 
			&& punto<7.5 
			&& cM>1) //matta iniziale non vale
		{
		 	if(resto==0)
		 	{
		 		punto=7.5;
		 	}
		 	else
		 	{
		 		punto=7;
		 	}
		}
		dati.puntoMazziere=punto;
		// While the player is drawing the dealer's label shows "0" instead of the real total.
		if(dati.ToccaAlGiocatore==0)//mostra il PuntoMazziere
		{
			dati.lblMazzierePunteggio=Double.toString(punto);
		}
		else
		{
			dati.lblMazzierePunteggio="0";
		}
		// Slots past the dealer's hand are hidden and lose their tag, so SalvaDati stores them as
		// empty.
		for(x=0;x<5;x++)
		{
			if(x>=cM)
			{
				imgCarte[x].setVisibility(View.INVISIBLE);
				imgCarte[x].setTag(null);
			}
			else
			{
				imgCarte[x].setTag(String.valueOf(dati.carteMazziere.get(x)));
				//la prima carta del mazziere resta coperta finche il giocatore non ha finito
				if(!(dati.ToccaAlGiocatore!=0 && x<=0))
				{
					imgCarte[x].setImageResource(GetImageDaIndice(dati.carteMazziere.get(x)));
					
				}
				else 
				{
					imgCarte[x].setImageResource( GetImageDaIndice(0) );
				}
				imgCarte[x].setVisibility(View.VISIBLE);

			}
		}//end for
		// The player's total follows the same card 10 rule as the dealer's, kept apart in Matta so
		// the visible score can use it.
		int cG=dati.carteGiocatore.size();
		punto=0;
		boolean Matta=false;
		for(x=0;x<cG;x++)
		{
			if(dati.carteGiocatore.get(x)==10)
			{
				dati.MattaUscita=true;
				Matta=true;
			}
			punto+=PunteggioCarta(dati.carteGiocatore.get(x));
		}
		resto=punto - (int)punto;//0,0.5
		// puntoRaw keeps the plain sum before the card 10 adjustment, for the visible score below.
		double puntoRaw=punto;
		if( 	Matta //matta giocatore
			&& 	punto<7.5 
			&& 	cG>1)//matta iniziale non vale
		{
			if(resto==0)
		 	{
		 		punto=7.5;
		 	}
		 	else
		 	{
		 		punto=7;
		 	}
		}
		// puntoGiocatoreVisibile is the total that the dealer's rules in onInterval play against.
		// From 7.5 up it is the full total. Otherwise the value of the first card is left out:
		// with 5 then 2 the total is 7 but the visible score is 2.
		if(punto >=7.5)
		{
		dati.puntoGiocatoreVisibile=punto;//perdita del giocatore può non essere visibile. ad esempio ha 5.5+2
		}
		else if(cG>0 && dati.carteGiocatore.get(0)==10) //matta iniziale del giocatore non finito
		{
			// With card 10 first, for example 10 then 3, puntoRaw is 3.5 and the visible score is
			// 3.0.
			dati.puntoGiocatoreVisibile=puntoRaw-0.5;
		}
		else if(Matta)//matta iniziale e non e stata la primissima carta
		{
			// Card 10 drawn after the first card shows as 7.
			dati.puntoGiocatoreVisibile=7.0;
		}
		else if(cG>0)
		{
			dati.puntoGiocatoreVisibile=puntoRaw- PunteggioCarta(dati.carteGiocatore.get(0));
		}
		else
		{
			dati.puntoGiocatoreVisibile=0;
		}
		dati.puntoGiocatore=punto;
		dati.lblGiocatorePunteggio=Double.toString(punto);

		// The player's cards always fill slots 5 onward, face up, from the first card.
		for(x=5;x<10;x++)
		{
			if(x-5>=cG)
			{
				imgCarte[x].setVisibility(View.INVISIBLE);
				imgCarte[x].setTag(null);
			}
			else
			{
				imgCarte[x].setTag(String.valueOf(dati.carteGiocatore.get(x-5)));
				imgCarte[x].setImageResource(GetImageDaIndice(dati.carteGiocatore.get(x-5)));
				imgCarte[x].setVisibility(View.VISIBLE);				
			}
		}//end for

		
	}//end method
	/**
	 * Copies the array into a new list in the same order.
	 */
	private ArrayList<String> GetArrayList(String[] values)
	{
		ArrayList<String> ret=new ArrayList<String>();
		int lx=values.length;
		for(int x=0;x<lx;x++)
		{
			ret.add(values[x]);
		}
		return ret;
	}
	/**
	 * Asks the ad service with the installation id; the reply is handled in webPageResult under
	 * KEY_ADV.
	 */
	private void CaricaAdv()
	{
		new HttpRequestHelper(this,KEY_ADV).execute(URL_SERVICE_ADV+"?"+QRY_ID+"="+InstallaID);
	}
	/**
	 * Loads the saved game, or creates and saves a fresh one in the start state. Returns true only
	 * when loading or creating succeeded.
	 */
	private boolean LeggiDati() {
		boolean r=false;
		try
		{
			Object res=FileHelper.getDati(this);
			if(res!=null)
			{
				dati=(DatiApplicazione)res;
			}
			else
			{
				dati=new DatiApplicazione();
				dati.stato=STATO_INIT;
		        FileHelper.salvaDati(this,dati);
			}
			r=true;
		}
		catch(Exception e)
		{
			dati=new DatiApplicazione();//un file dati illeggibile lascia un tavolo nuovo
			DialogForm.ShowError(this,e);
			e.printStackTrace();
		}
		return r;
	}	
	/**
	 * Reads the installation id from appinit.txt in the app's files directory, and creates the
	 * file when it does not exist yet. Returns false if reading or saving fails.
	 */
	private boolean CreaLeggiInstallID()
	{
		boolean r=false;
		String FILEINI=FileSystemHelper.addDirSep(this.getFilesDir().getAbsolutePath())+APPINIT_TXT;
		int min=1;
		try
		{
			InstallaID=FileHelper.leggiBodyFile(FILEINI);
		}
		catch(FileNotFoundException e)
		{
			// Math.random()*100000000+1 lies in [1, 100000001), so the floored value is between 1
			// and 100000000 and fits in an int.
			double rnd=Math.floor(Math.random()*100000000+min);
			try
			{
				// The id is the integer from GetDateISO, a dash, then the random number.
				InstallaID=Integer.toString(new DateUtil().GetDateISO())+"-"+Integer.toString((int)rnd);
				FileHelper.salvaBodyFile(this, FILEINI, InstallaID);
			}
			catch(Exception err)
			{
				DialogForm.ShowError(this,err);
				err.printStackTrace();
				return r;
			}
		}
		catch(Exception e)
		{
			DialogForm.ShowError(this,e);
			e.printStackTrace();
			return r;
		}
		r=true;
		return r;
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.MnInfo)
		{
			DialogForm.ShowCondizioni(this, KEY_INFO, true,this);
		}
		return true;
	}

	@Override
	public int compare(Integer a,Integer b) {
		return 0;
	}

	@Override
	public void OnYes(String key) {
		if(key.equals(KEY_INFO))
		{
			
		}
		else if(key.equals(ADV))
		{
			
		}
		else if(key.equals(KEY_CANCEL))
		{
			dati.Messaggio="";
			boolean matta=dati.MattaUscita;//la matta uscita nella mano abbandonata forza il rimescolo
			dati.carteMazziere.clear();
			dati.carteGiocatore.clear();
			// Leaving costs half the wager, using integer division: 1500 costs 750.
			dati.ScoreGiocatore-=GetPuntata()/2;
			VisualizzaPunteggio();
			dati.GameInCorso=false;
			ImpostaPuntata(1);
			dati.stato=STATO_INIT;
			PreparaTavoloCarte();
			// Restored because PreparaTavoloCarte, run on empty hands, has just reset MattaUscita
			// to false.
			dati.MattaUscita=matta;
			SalvaDati();
			ImpostaGUI();
		}
	}

	/**
	 * Receives replies from HttpRequestHelper. Errors are shown only for KEY_SERVICE requests, so
	 * a failed ad request stays silent.
	 */
	@Override
	public void webPageResult(int keyReq, boolean err, Exception ex,String page) 
	{
		if(err)
		{
			if(keyReq==KEY_SERVICE)
			{
				DialogForm.ShowError(this, ex);
			}
		}
		else
		{
			switch(keyReq)
			{
				case KEY_ADV:
					// A blank ad page shows no dialog.
					if(page.trim().length()>0)
					{
						DialogForm.ShowAdv(this, ADV, page.trim(),this);
					}
					break;
			}//end switch
		}
	}//webPageResult
	
	/**
	 * Each tick makes at most one dealer move: settle the hand, declare a bust, stop, or draw. It
	 * then saves, redraws, and arms a new timer while the dealer's turn goes on.
	 */
	@Override
	public void onInterval(int key) 
	{
		if(key==KEY_TIMER
			&& dati.GameInCorso 
			&& dati.ToccaAlGiocatore==0)
		{
			int cG=dati.carteGiocatore.size();
			boolean MattaGiocVisibile=false;
			// Starts at index 1 because the player's first card is not part of what the dealer
			// sees.
			for(int x=1;x<cG;x++)
			{
				if(dati.carteGiocatore.get(x)==10)
				{
					MattaGiocVisibile=true;
				}
			}
				
			// Settling happens one tick after the stop. Example: the visible score is 2 and the
			// dealer has 5.5, so the dealer stops; on the next tick the player's full 7 beats 5.5.
			if(esaminaPunti)
			{
				esaminaPunti=false;
				if(dati.puntoMazziere>=dati.puntoGiocatore) //in parità vince il mazziere
				{
					dati.Messaggio="You lost!";
					dati.ScoreGiocatore-=GetPuntata();
				}
				else
				{
					dati.Messaggio="You won!";
					dati.ScoreGiocatore+=GetPuntata();
				}
				VisualizzaPunteggio();						
				dati.GameInCorso=false;
				dati.stato=STATO_END_STEP;
				PreparaTavoloCarte();	
			}
			else if(dati.puntoMazziere>7.5)//sballo mazziere
			{
				dati.Messaggio="Dealer exceeded 7.5. You won!";
				dati.ScoreGiocatore+=GetPuntata();
				VisualizzaPunteggio();						
				dati.GameInCorso=false;
				dati.stato=STATO_END_STEP;
				PreparaTavoloCarte();	

			}
			else if 
			(
				(dati.puntoMazziere>dati.puntoGiocatoreVisibile 
						&& dati.puntoGiocatoreVisibile!= 0
							&& dati.puntoMazziere>=5)
				|| (dati.puntoGiocatoreVisibile==0 && dati.puntoMazziere>=6)
				|| ( //può essere che non si veda il bust del giocatore
						dati.puntoGiocatoreVisibile==7.5 
						&& dati.puntoMazziere==7.5)
				|| ( //matta visibile del giocatore
					 
					 (dati.puntoGiocatoreVisibile==7)
					 && MattaGiocVisibile
					 && dati.puntoMazziere==7  ) //basta 7
			){
				// The dealer stands above a nonzero visible score from 5 up, at 6 or more when
				// nothing is visible, or on ties at 7.5, or at 7 against a visible card 10.
				esaminaPunti=true;//mazziere fa lo stop
				dati.Messaggio="The dealer stops";
			}
				else 	if (
						(dati.puntoGiocatoreVisibile > dati.puntoMazziere)
						|| ((dati.puntoGiocatoreVisibile!=7.5) && (dati.puntoGiocatoreVisibile == dati.puntoMazziere))
						|| (dati.puntoGiocatoreVisibile==0 && dati.puntoMazziere<6)
						|| (dati.puntoGiocatoreVisibile != 0 && dati.puntoMazziere<5)
						)
			{
				// Drawing follows the same reshuffle and five-slot ordering as the player's draw.
				if(dati.carteRimanenti<1)
				{
					MescolaCarteGiocate();
				}
				if(dati.carteMazziere.size()>=5)//trucco troppe carte
				{
					int primo=dati.carteMazziere.get(0);
					dati.carteMazziere.remove(0);
					dati.carteMazziere.add(4,dati.arEstrazione.get(40-dati.carteRimanenti));
					dati.carteMazziere.add(primo);
				}
				else
				{
					dati.carteMazziere.add(dati.arEstrazione.get(40-dati.carteRimanenti));
				}
				dati.carteRimanenti--;
				VisualizzaCarteRimanenti();
				PreparaTavoloCarte();
			}

		}//end if
		// The running timer is dropped on every tick; a new one is armed below only while the hand
		// is in play and the dealer is still to move.
		timer.cancel();
		SalvaDati();
		ImpostaGUI();
		if(	dati.stato==STATO_GAME
			&& dati.GameInCorso 
			&& dati.ToccaAlGiocatore!=1 )
		{
			StartTimer(KEY_TIMER);
		}
	}//end interval


	
	
	/**
	 * Maps card numbers 0-40 to their images, with 0 giving the back image used for covered cards.
	 * Any other number returns 0, the same value used to clear hidden slots.
	 */
	int GetImageDaIndice(int index)
	{
		int p=0;
		switch(index)
		{
			case 0:
				p=R.drawable.c00;
				break;
			case 1:
				p=R.drawable.c01;
				break;
			case 2:
				p=R.drawable.c02;
				break;
			case 3:
				p=R.drawable.c03;
				break;
			case 4:
				p=R.drawable.c04;
				break;
			case 5:
				p=R.drawable.c05;
				break;
			case 6:
				p=R.drawable.c06;
				break;
			case 7:
				p=R.drawable.c07;
				break;
			case 8:
				p=R.drawable.c08;
				break;
			case 9:
				p=R.drawable.c09;
				break;
			case 10:
				p=R.drawable.c10;
				break;
			case 11:
				p=R.drawable.c11;
				break;
			case 12:
				p=R.drawable.c12;
				break;
			case 13:
				p=R.drawable.c13;
				break;
			case 14:
				p=R.drawable.c14;
				break;
			case 15:
				p=R.drawable.c15;
				break;
			case 16:
				p=R.drawable.c16;
				break;
			case 17:
				p=R.drawable.c17;
				break;
			case 18:
				p=R.drawable.c18;
				break;
			case 19:
				p=R.drawable.c19;
				break;
			case 20:
				p=R.drawable.c20;
				break;
			case 21:
				p=R.drawable.c21;
				break;
			case 22:
				p=R.drawable.c22;
				break;
			case 23:
				p=R.drawable.c23;
				break;
			case 24:
				p=R.drawable.c24;
				break;
			case 25:
				p=R.drawable.c25;
				break;
			case 26:
				p=R.drawable.c26;
				break;
			case 27:
				p=R.drawable.c27;
				break;
			case 28:
				p=R.drawable.c28;
				break;
			case 29:
				p=R.drawable.c29;
				break;
			case 30:
				p=R.drawable.c30;
				break;
			case 31:
				p=R.drawable.c31;
				break;
			case 32:
				p=R.drawable.c32;
				break;
			case 33:
				p=R.drawable.c33;
				break;
			case 34:
				p=R.drawable.c34;
				break;
			case 35:
				p=R.drawable.c35;
				break;
			case 36:
				p=R.drawable.c36;
				break;
			case 37:
				p=R.drawable.c37;
				break;
			case 38:
				p=R.drawable.c38;
				break;
			case 39:
				p=R.drawable.c39;
				break;
			case 40:
				p=R.drawable.c40;
				break;
		}//end switch
		return p;	
	}
	/**
	 * Same mapping as GetImageDaIndice but from the s-series images; 0 still gives the back image.
	 */
	int GetImageDaIndiceSel(int index)
	{
		int p=0;
		switch(index)
		{
			case 0:
				p=R.drawable.c00;
				break;
			case 1:
				p=R.drawable.s01;
				break;
			case 2:
				p=R.drawable.s02;
				break;
			case 3:
				p=R.drawable.s03;
				break;
			case 4:
				p=R.drawable.s04;
				break;
			case 5:
				p=R.drawable.s05;
				break;
			case 6:
				p=R.drawable.s06;
				break;
			case 7:
				p=R.drawable.s07;
				break;
			case 8:
				p=R.drawable.s08;
				break;
			case 9:
				p=R.drawable.s09;
				break;
			case 10:
				p=R.drawable.s10;
				break;
			case 11:
				p=R.drawable.s11;
				break;
			case 12:
				p=R.drawable.s12;
				break;
			case 13:
				p=R.drawable.s13;
				break;
			case 14:
				p=R.drawable.s14;
				break;
			case 15:
				p=R.drawable.s15;
				break;
			case 16:
				p=R.drawable.s16;
				break;
			case 17:
				p=R.drawable.s17;
				break;
			case 18:
				p=R.drawable.s18;
				break;
			case 19:
				p=R.drawable.s19;
				break;
			case 20:
				p=R.drawable.s20;
				break;
			case 21:
				p=R.drawable.s21;
				break;
			case 22:
				p=R.drawable.s22;
				break;
			case 23:
				p=R.drawable.s23;
				break;
			case 24:
				p=R.drawable.s24;
				break;
			case 25:
				p=R.drawable.s25;
				break;
			case 26:
				p=R.drawable.s26;
				break;
			case 27:
				p=R.drawable.s27;
				break;
			case 28:
				p=R.drawable.s28;
				break;
			case 29:
				p=R.drawable.s29;
				break;
			case 30:
				p=R.drawable.s30;
				break;
			case 31:
				p=R.drawable.s31;
				break;
			case 32:
				p=R.drawable.s32;
				break;
			case 33:
				p=R.drawable.s33;
				break;
			case 34:
				p=R.drawable.s34;
				break;
			case 35:
				p=R.drawable.s35;
				break;
			case 36:
				p=R.drawable.s36;
				break;
			case 37:
				p=R.drawable.s37;
				break;
			case 38:
				p=R.drawable.s38;
				break;
			case 39:
				p=R.drawable.s39;
				break;
			case 40:
				p=R.drawable.s40;
				break;
		}//end switch
		return p;	
	}
	/**
	 * Scores a card from its number modulo 10: 17 scores 7, while 18, 19 and 20 (remainders 8, 9
	 * and 0) each score 0.5.
	 */
	double PunteggioCarta(int c)
	{
		double ret=0;
		c=c%10;
		if(c==0)
		{
			c=10;
		}
		switch(c)
		{
			case 1:
				ret=1;
				break;
			case 2:
				ret=2;
				break;
			case 3:
				ret=3;
				break;
			case 4:
				ret=4;
				break;
			case 5:
				ret=5;
				break;
			case 6:
				ret=6;
				break;
			case 7:
				ret=7;
				break;
			case 8://fante 1/2
			case 9://cavallo
			case 10://re
			default:
				ret=0.5;
				break;
		}
		return ret;
	}
	/**
	 * Returns the item at ind, or 0 when the list is too short.
	 */
	int GetItem(ArrayList<Integer> list,int ind)
	{
		int ret=0;
		if(list.size()>ind)
		{
			ret=list.get(ind);
		}
		return ret;
	}
	/**
	 * Returns the last item, or 0 for an empty list.
	 */
	int GetLast(ArrayList<Integer> list)
	{
		int ret=0;
		if(list.size()>0)
		{
			ret=list.get(list.size()-1);
		}
		return ret;
	}
	/**
	 * Returns the first item, or 0 for an empty list.
	 */
	int GetFirst(ArrayList<Integer> list)
	{
		int ret=0;
		if(list.size()>0)
		{
			ret=list.get(0);
		}
		return ret;
	}
	void SetCursorCarteGiocatore(boolean stato)
	{
	}
	/**
	 * Builds a new order of the numbers 1-40, drawing Enviroment.Random(1,40) until it gets a
	 * value not yet in the list. Both hands are emptied too.
	 */
	void MescolaCarte()
	{
		
		dati.carteMazziere.clear();
		dati.carteGiocatore.clear();
		dati.arEstrazione.clear();
		boolean trovato=false;
		int v=1;
		for( int x=0;x<40;x++)
		{
			trovato=false;
			do
			{
				v=Enviroment.Random(1,40);
				if(!dati.arEstrazione.contains(v))
				{
					trovato = true;
					dati.arEstrazione.add(v);
				}

			}while(!trovato);
		}
		// With 40 cards left, the next draw reads index 0.
		dati.carteRimanenti=40;
	}
	/**
	 * Rebuilds the deck with the cards on the table first and the rest in random order, so the
	 * table cards cannot be drawn again.
	 */
	void MescolaCarteGiocate()
	{

		//mette in testa le carte in tavola e mischia le restanti
		int cM=dati.carteMazziere.size();
		int cG=dati.carteGiocatore.size();
		// lx is how many cards are off the table: with 2 dealer cards and 3 player cards it is 35.
		int lx=40-cM-cG;
		dati.arEstrazione.clear();
		int x=0;
		for(x=0;x<cM;x++)
		{
			dati.arEstrazione.add(dati.carteMazziere.get(x));
		}
		for(x=0;x<cG;x++)
		{
			dati.arEstrazione.add(dati.carteGiocatore.get(x));
		}
		boolean trovato=false;
		for( x=0;x<lx;x++)
		{
			int v=1;
			trovato=false;
			do
			{
				v=Enviroment.Random(1,40);
				if(!dati.arEstrazione.contains(v))
				{
					trovato = true;
					dati.arEstrazione.add(v);
				}

			}while(!trovato);
		}

		// With 35 left, the next draw reads index 40-35 = 5, the first card after those on the
		// table.
		dati.carteRimanenti=40-cM-cG;	
	}
	/**
	 * Returns the last slot whose view id equals id, or 0 when none matches.
	 */
	int GetIndiceCarta(int id)
	{
		int idx=0;
		int lx=imgCarte.length;
		for(int x=0;x<lx;x++)
		{
			if(imgCarte[x].getId()==id)
			{
				idx=x;
			}
		}
		return idx;
	}
	/**
	 * Returns the first slot whose tag equals the card number, or 0 when none does. Every tag must
	 * hold a number string, or Integer.valueOf throws.
	 */
	int GetIndiceCartaDaTag(int tag)
	{
		int idx=0;
		int img=0;
		int lx=imgCarte.length;
		for(int x=0;x<lx;x++)
		{
			img=Integer.valueOf((String)imgCarte[x].getTag());
			if(img==tag)
			{
				idx=x;
				break;
			}
		}
		return idx;
	}
	/**
	 * Shows the player's running score with Italian grouping, for example -1500 as "-1.500".
	 */
	void VisualizzaPunteggio()
	{
		NumberFormat nf=NumberFormat.getInstance(new Locale("it", "IT"));
		String testo=nf.format(dati.ScoreGiocatore);
		lblScoreGiocatoreValue.setText("Player: "+testo);
	}
}//end class
