package com.selbeto.garnishedkey.garnish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_gd;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.items.item_gd;
import com.selbeto.garnishedkey.ultis.format_paint;
import com.selbeto.garnishedkey.ultis.get_strings;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class actv_garnish extends Activity {

    // log TAG
    private static final String TAG = "CFGG_AG";

   // AsyncTask
    private syncApply mSyncApply;
    private syncLoadListChars mSyncLoadListChars;

    // Objeto loadads para mostrar los anuncios de la app
    private google_ads mGoogleAds;
    private AdView mAdView;
    // Registro de eventos en Firebase Analytics
    private firebase_analytics mFirebaseAnalytics;

    // bOk almacena si ya se hizo alguna modificación
    // iStartWord e iEndWord establecen desde dónde hasta dónde se encuentra el caracter modificado
    private boolean bOk;
    private int iStartWord, iEndWord;

    // mWaitWindow muestra el mensaje para esperar mientras se carga una tarea
    // gv_chars muestra la lista de palabras modificadas
    private LinearLayout mWaitWindow;
    private grid_view_auto_fit gv_chars;

    // txt_word muestra una palabra de la lista de palabras
    private TextView txt_word;

    // mText es el texto completo
    // mAdapter se encarga de mostrar la lista de palabras modificadas
    // mInfo almacena la información de la palabra de la lista que está seleccionada
    private String mText;
    private adapter_gd mAdapter;
    private item_gd mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_list);

        try {
            // Se carga el anuncio
            mGoogleAds = new google_ads(this);
            mGoogleAds.createInterstitial();

            mAdView = findViewById(R.id.adView);
            // mAdRequest may be null, and in that case the banner is not loaded.
            if (mGoogleAds.mAdRequest != null) {
                mAdView.loadAd(mGoogleAds.mAdRequest);
            }

            mFirebaseAnalytics = new firebase_analytics(this);
        } catch (Exception e) {
            Log.e(TAG, "ERROR Google");
            e.printStackTrace();
        }

        mWaitWindow = findViewById(R.id.waitWindow);
        gv_chars = findViewById(R.id.gv_chars);

        TextView txt_title = findViewById(R.id.txt_title);
        ImageView img_icon = findViewById(R.id.img_icon);
        txt_word = findViewById(R.id.txt_word);
        ImageButton btn_clean = findViewById(R.id.btn_clean);
        ImageButton btn_change = findViewById(R.id.btn_change);
        ImageButton btn_paint = findViewById(R.id.btn_paint);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        Button btn_apply = findViewById(R.id.btn_apply);

        txt_title.setText(getString(R.string.garnish_title_actv));
        img_icon.setImageResource(R.drawable.ic_action_garnish);
        btn_change.setContentDescription(getString(R.string.garnish_change));
        btn_clean.setContentDescription(getString(R.string.garnish_clear));

        // Obtener el texto que se pasó en el Intent
        mText = getIntent().getStringExtra("str");

        // Se establecen todos los eventos
        utli.setOnLongClick(btn_clean);
        utli.setOnLongClick(btn_change);
        format_paint.OnPaint(btn_paint);
        btn_clean.setOnClickListener(clkClean);
        btn_change.setOnClickListener(clkChange);
        btn_cancel.setOnClickListener(clkCancel);
        btn_apply.setOnClickListener(clkApply);
    }

    // Se pausa el anuncio
    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        try {
            if (mAdView != null) {
                mAdView.pause();
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Se cancela la carga de la lista de palabras
        OnCancel();
    }

    // Se activa el anuncio
    @Override
    public void onResume() {
       super.onResume(); // Always call the superclass method first

        try {
            if (mAdView != null) {
                mAdView.resume();
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Se carga la lista de palabras una vez; a load that a pause cancelled starts again here,
        // and a list already shown keeps the user's edits.
        if (mAdapter == null) {
            OnSyncListChars();
        }
    }

    // Se destruye el anuncio
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    // Se ejecuta la tarea para cargar la lista de palabras
    // La tarea no se ejecutará si ya está en PENDING o RUNNING
    private void OnSyncListChars () {
        try {
            mWaitWindow.setVisibility(View.VISIBLE);
            // A load of this screen still pending or running blocks a new one, and a message is
            // shown instead.
            if (mSyncLoadListChars != null && (mSyncLoadListChars.getStatus() == AsyncTask.Status.PENDING ||
                    mSyncLoadListChars.getStatus() == AsyncTask.Status.RUNNING)) {
                utli.showToast(getApplicationContext(), R.string.msg_please_again_fun, true);
                mWaitWindow.setVisibility(View.GONE);
            } else {
                mSyncLoadListChars = new syncLoadListChars();
                mSyncLoadListChars.execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSyncListChars");
            e.printStackTrace();
            utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
        }
    }

    // Se detiene la tarea cuanto se cancela la operación
    private void OnCancel () {
        try {
            if (mSyncLoadListChars != null && (mSyncLoadListChars.getStatus() == AsyncTask.Status.PENDING ||
                    mSyncLoadListChars.getStatus() == AsyncTask.Status.RUNNING)) {
                mSyncLoadListChars.cancel(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnCancel");
            e.printStackTrace();
        }
    }

    // Se ejecuta la tarea cuando se aplican los cambios
    // La tarea no se ejecutará si ya está en PENDING o RUNNING
    private void OnSyncApply () {
        try {
            // bOk is set by the first change or restore. Without it, apply just closes with no
            // result set.
            if (bOk) {
                mWaitWindow.setVisibility(View.VISIBLE);
                // Pressing apply while an apply is already running only shows a message. No second
                // task is started.
                if (mSyncApply != null && (mSyncApply.getStatus() == AsyncTask.Status.PENDING ||
                        mSyncApply.getStatus() == AsyncTask.Status.RUNNING)) {
                    utli.showToast(getApplicationContext(), R.string.msg_please_wait, true);
                } else {
                    mSyncApply = new syncApply();
                    mSyncApply.execute();
                }
            } else {
                // Si no se hizo ninguna modificación se cierra esta actividad
                end();
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR OnSyncApply");
            e.printStackTrace();
            utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
        }
    }


    // clkChange : cambia un caracter por otro aleatorio
    private View.OnClickListener clkChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (mInfo == null) {
                    return;
                }
                String nOldChar = mInfo.getNewChar();
                String nNewChar = randChar(mInfo.getOldChar());
                // Si el nuevo char es en realidad el mismo no se realiza el proceso
                if (nNewChar.equals(nOldChar)) {
                    return;
                }
                // Cambiar el char de la palabra que se muestra en el TextView
                StringBuilder sb = new StringBuilder(txt_word.getText().toString());
                // The displayed character is replaced between the current start and end offsets.
                // The end offset is then adjusted for any length difference.
                sb.replace(iStartWord, iEndWord, nNewChar);
                // Confirmar qué caracter se seleccionó
                setDiscriminationChar(sb.toString(), nNewChar, nOldChar);
                // Se establece el nuevo nombre de mInfo y se coloca como char modificado
                mInfo.setNewChar(nNewChar);
                // change 1 keeps this character when applying. syncApply removes entries whose
                // item has change 0.
                mInfo.setChange(val.THIS_CHANGE);
                // Se establece la nueva posición
                setPossWords(sb.toString(), nNewChar, nOldChar);
                // notifyDataSetChanged para indicar al binder cambios de datos
                mAdapter.notifyDataSetChanged();
                bOk = true;
            } catch (Exception e) {
                Log.e(TAG, "ERROR clkChange");
                e.printStackTrace();
                utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false);
            }
        }
    };

    // clkClean : restaura la palabra original
    private View.OnClickListener clkClean = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (mInfo == null) {
                    return;
                }
                String nOldChar = mInfo.getNewChar();
                String nNewChar = mInfo.getOldChar();
                // En esta operación no se verifica si nOldChar = nNewChar porque puede ocurrir
                // Cambiar el char de la palabra que se muestra en el TextView
                StringBuilder sb = new StringBuilder(txt_word.getText().toString());
                sb.replace(iStartWord, iEndWord, nNewChar);
                // Confirmar qué caracter se seleccionó
                setDiscriminationChar(sb.toString(), nNewChar, nOldChar);
                // Se establece el nuevo nombre de mInfo y se coloca como char sin modificar
                mInfo.setNewChar(nNewChar);
                // change 0 marks the character as restored, so syncApply drops its entry from
                // ListCharsGarnish.
                mInfo.setChange(val.THIS_CLEAN);
                // Se establece la nueva posición de las palabras
                setPossWords(sb.toString(), nNewChar, nOldChar);
                // Se establece el valor de la posición según la cantidad de repetidos antes del caracter
                int nPos = 0;
                // For a one-character selection, iEndWord - 2 is the index just before the
                // restored character. Only earlier occurrences of that character are counted.
                // Example: restoring "o" at index 3 of "oxoo" counts indices 0 to 1 and gives pos
                // 1.
                for (int i = iEndWord - 1 - 1; i >= 0; i--) {
                    String z = Character.toString(sb.toString().charAt(i));
                    if (z.matches(Pattern.quote(nNewChar))) {
                        nPos++;
                    }
                }
                // pos must be the ordinal among equal characters, because clickItem uses it to
                // find the character again.
                mInfo.setPos(nPos);
                // notifyDataSetChanged para indicar al binder cambios de datos
                mAdapter.notifyDataSetChanged();
                bOk = true;
            } catch (Exception e) {
                Log.e(TAG, "ERROR clkClean");
                e.printStackTrace();
                utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_change, false);
            }
        }
    };

    private View.OnClickListener clkApply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnSyncApply();
        }
    };

    private View.OnClickListener clkCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            end();
        }
    };

    // clickItem
    private void clickItem (int idPos) {
        try {
            // Se obtiene el item
            mInfo = (item_gd) mAdapter.getItem(idPos);
            if (mInfo == null) {
                return;
            }
            String txt_;
            // Se verifica si ya fue seleccionada alguna palabra
            if (mInfo.getCheck()) {
                return;
            } else {
                // Se quita el valor de identificación
                // DiscriminationGarnish + Número + DiscriminationGarnish
                String z = "(" +  Pattern.quote(val.DiscriminationGarnish) + "[0-9]+" + Pattern.quote(val.DiscriminationGarnish) + ")";
                // The tag is stripped before searching, so iStartWord and iEndWord are offsets
                // into the untagged word that is shown in txt_word.
                txt_ = mInfo.getWord().replaceAll(z, "");
                // Si la lista no fue cargada se cargará
                if (mInfo.getLstChars() == null) {
                    // The character list is built once per item and then reused. setPossWords
                    // later shares this same list with every item of the word.
                    mInfo.setLstChars(getListChar(mInfo.getWord()));
                }
            }
            // Todos los seleccionados deberán establecerse como unselected excepto el elemento
            // que será seleccionado
            for (int i = 0; i < mAdapter.getCount(); i++) {
                item_gd o = (item_gd) mAdapter.getItem(i);
                o.setCheck(false);
            }
            // Se establece el elemento seleccionado
            mInfo.setCheck(true);
            // notifyDataSetChanged para indicar al binder cambios de datos
            mAdapter.notifyDataSetChanged();
            // Se va a realizar una búsqueda del caracter seleccionado con respecto a su nueva posición
            int posSuccess = 0;
            // This selects the match whose zero-based index equals mInfo's pos, counting only
            // occurrences of the current new character. Example: with pos 1 in "oOoo" and new char
            // "o", the match at index 2 is chosen.
            Pattern pattern = Pattern.compile("("+ Pattern.quote(mInfo.getNewChar()) + ")", Pattern.MULTILINE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(txt_);
            while (matcher.find()) {
                if (posSuccess == mInfo.getPos()) {
                    iStartWord = matcher.start();
                    iEndWord = matcher.end();
                    break;
                } else {
                    posSuccess += 1;
                }
            }
            // Si no fue realizada
            if (iStartWord < 0) {
                return;
            }
            if (iEndWord < 1) {
                return;
            }
            // Colocar en el TextView la selección de esa palabra
            txt_word.setText(format_paint.setSpan(this, txt_,
                    iStartWord, iEndWord));
        } catch (Exception e) {
            Log.e(TAG, "ERROR clickItem");
            e.printStackTrace();
        }
    }

    // getListChar : se encarga de retornar una lista de caracteres que pueden ser seleccionados
    // El origen de su información se obtiene de los elementos de mAdapter
    private ArrayList<item_char> getListChar (String txt) {
        ArrayList<item_char> lstChars = new ArrayList<>();
        try {
            // Se busca en la lista si se encuentra la palabra deseada y se agrega su caracter
            for (int i = 0; i < mAdapter.getCount(); i++) {
                item_gd _in = (item_gd) mAdapter.getItem(i);
                // Items whose word is identical, tag included, belong to the same word. Each of
                // them contributes its current character and its id.
                if (_in.getWord().equals(txt)) {
                    lstChars.add(new item_char(_in.getNewChar(), _in.getIdList()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR getListChar syncLoadListChars");
            e.printStackTrace();
        }
        return lstChars;
    }

    // getNewPosEndWord : después de realizar el proceso de edición retorna la posición final
    // de la palabra modificada, ajustada según la diferencia de longitud entre ambas cadenas
    private int getNewPosEndWord (String oldStr, String newStr) {
        try {
            if (oldStr.length() > newStr.length()) {
                // Here iEndWord is changed in place, and later steps in the same click use the
                // adjusted value. If lengths are equal it is unchanged. A 0 return from the catch
                // makes setDiscriminationChar skip the highlight.
                iEndWord = iEndWord + (oldStr.length() - newStr.length());
            } else if (oldStr.length() < newStr.length()) {
                iEndWord = iEndWord - (newStr.length() - oldStr.length());
            }
            return iEndWord;
        } catch (Exception e) {
            Log.e(TAG, "ERROR getNewPosEndWord");
            e.printStackTrace();
            return 0;
        }
    }

    // setPossWords : después de hacer un cambio se guarda la posición de la palabra actual
    // Ejemplo:
    // Sean las palabras: HolA, hola como estas hoLa? Si se quiere modificar la palabra HolA, hoLa?
    // para cada una tendrá una posición en las lista.
    // HolA puede ser OOOO y O se repite (índice irá de 0 (primero) a n(última)
    // hoLa? puede ser oOOoo y o se repite (índice irá de 0 (primero) a n(última)
    // si se escoge una O se establecerá como 0, si se escoge una o se establecerá como 1
    private void setPossWords (String txt, String txt_rp, String txt_org) {
        try {
            // Ejecutar este código es esencial para no repetir las posible palabras existentes
            // porque sino se hace esto, puede ocurrir que si se reemplaza un caracter por otro
            // se pierda el valor de ese caracter porque ahora el valor de pos puede repetirse en
            // la misma o en otra palabra
            ArrayList<item_char> lstChars = mInfo.getLstChars();
            for (int i = 0; i < lstChars.size(); i++) {
                if (lstChars.get(i).getId() == mInfo.getIdList()) {
                    lstChars.get(i).setChar(txt_rp);
                    break;
                }
            }
            // pos_rp / pos_org: how often the new / the previous character stands before the
            // edited place, listed or not, since clickItem counts every occurrence in the word
            String sBefore = txt.substring(0, iStartWord);
            int pos_rp = sBefore.split(Pattern.quote(txt_rp), -1).length - 1;
            int pos_org = sBefore.split(Pattern.quote(txt_org), -1).length - 1;
            mInfo.setPos(pos_rp);
            // Se establece la nueva posición de todas las palabras existentes
            if (mInfo.getLstChars().size() > 1) {
                // Other items showing the new character at or after the edited place move up
                // one, and those showing the previous character after it move down one. Items
                // with any other character keep their pos. Every item of the word gets the new
                // word text and the shared list.
                for (int i = 0; i < mInfo.getLstChars().size(); i++) {
                    item_char o = mInfo.getLstChars().get(i);
                    item_gd oo = null;
                    for (int j = 0; j < mAdapter.getCount(); j++) {
                        item_gd _oo = (item_gd) mAdapter.getItem(j);
                        if (_oo.getIdList() == o.getId()) {
                            oo = (item_gd) mAdapter.getItem(j);
                            break;
                        }
                    }
                    if (oo != null) {
                        // mInfo's place was set above, and an unchanged character moves nothing
                        if (oo != mInfo && !txt_rp.equals(txt_org)) {
                            if (o.getChar().equals(txt_rp) && oo.getPos() >= pos_rp) {
                                oo.setPos(oo.getPos() + 1);
                            } else if (o.getChar().equals(txt_org) && oo.getPos() > pos_org) {
                                oo.setPos(oo.getPos() - 1);
                            }
                        }
                        oo.setWord(txt);
                        oo.setLstChars(lstChars);
                    }
                }
            } else {
                mInfo.setWord(txt);
                mInfo.setLstChars(lstChars);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR setPossWords");
            e.printStackTrace();
        }
    }

    // setDiscriminationChar : establece el color de selección de una palabra en el TextView
    // La posición o índice a la palabra se obtiene de iStartWord desde hasta
    // getNewPosEndWord, cuyo valor corresponde a la la posición final donde se realizó
    // la modificación
    private void setDiscriminationChar (String txt, String txt_rp, String txt_org) {
        try {
            // Una vez generado el nuevo valor de la posición final de la palabra modificada
            int nPos = getNewPosEndWord(txt_rp, txt_org);
            // An end index below 1 cannot span a character, so the text is left without a new
            // highlight.
            if (nPos < 1) {
                return;
            }
            txt_word.setText(format_paint.setSpan(this, txt, iStartWord, nPos));
        } catch (Exception e) {
            Log.e(TAG, "ERROR setDiscriminationChar");
            e.printStackTrace();
        }
    }

    // randChar : se obtiene un caracter aleatorio de ListCharsDB a partir del caracter pasado
    // Si no se encuentran equivalencias se retorna el mismo caracter
    private String randChar (String txt) {
        try {
            ArrayList<String> items =  new ArrayList<>();
            // Primero que todo se buscará si el caracter original se encuentra en la db
            for (int i = 0; i < set_garnish.ListCharsDB.size(); i++) {
                item_db itm = set_garnish.ListCharsDB.get(i);
                // The lookup compares the upper-cased original character with the database key.
                // The alternatives are a comma-separated list; after shuffling, the first element
                // is a random choice among them.
                if (txt.toUpperCase().equals(itm.getChar())) {
                    Collections.addAll(items, itm.getLstChar().split(","));
                    // Luego de haber escogido y establecido la palabra se debe mezclar para obtener
                    // una aleatoria
                    Collections.shuffle(items);
                    return items.get(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR randChar");
            e.printStackTrace();
        }
        // Si no se pudo generar una nueva palabra, se retornará la palabra inicial
        return txt;
    }

    // Finalizar esta actividad
    private void end () {
        try {
            finish();
        } catch (Exception e) {
            Log.e(TAG, "ERROR end");
            e.printStackTrace();
        }
    }

    /**
     * {@link android.os.AsyncTask} que se encarga de aplicar lo ajustes
     * La tarea obtiene los valores que fueron personalizados mediante el cuadro de diálogo y los va
     * a reasignar a la lista de manera tal que tengan tanto sus nuevos valores como sus posiciones
     * correctas
     */
    @SuppressLint("StaticFieldLeak")
    private class syncApply extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Lista de los elementos de ListCharsGarnish que no fueron modificados
                ArrayList<item_char_two> lstCleaned =  new ArrayList<>();
                // Se buscan los caracteres que el usuario no modificó o restauró al original;
                // estos se eliminarán de la lista ListCharsGarnish
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    // Status 3 means cancelled. onPostExecute then shows the cancel message and
                    // closes without setting a result.
                    if (isCancelled()) {
                        return 3;
                    }

                    item_gd itm = (item_gd) mAdapter.getItem(i);
                    if (itm.getChange() == val.THIS_CLEAN) {
                        // Only unchanged items are collected. Each matches at most one
                        // ListCharsGarnish entry, found by id.
                        for (int j = 0; j < set_garnish.ListCharsGarnish.size(); j++) {
                            if (isCancelled()) {
                                return 3;
                            }
                            if (set_garnish.ListCharsGarnish.get(j).getId() == itm.getIdList()) {
                                lstCleaned.add(set_garnish.ListCharsGarnish.get(j));
                                break;
                            }
                        }
                    }
                }
                // Comparar el tamaño de la listas; si se eliminarían todos los elementos de
                // ListCharsGarnish no queda ningún caracter modificado
                if (lstCleaned.size() >= set_garnish.ListCharsGarnish.size()) {
                    // Regresar un estado que indica que no quedó ningún caracter modificado
                    return 1;
                } else {
                    // Borrar cada uno de los elementos de lstCleaned y actualizar los restantes
                    set_garnish.ListCharsGarnish.removeAll(lstCleaned);
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (isCancelled()) {
                            return 3;
                        }

                        item_gd itm = (item_gd) mAdapter.getItem(i);
                        item_char_two o = null;
                        for (int j = 0; j < set_garnish.ListCharsGarnish.size(); j++) {
                            if (isCancelled()) {
                                return 3;
                            }

                            if (set_garnish.ListCharsGarnish.get(j).getId() == itm.getIdList()) {
                                o = set_garnish.ListCharsGarnish.get(j);
                                break;
                            }
                        }
                        // Establecer el valor de cada elemento en su lugar correspondiente de la lista
                        if (o != null) {
                            o.setCharNew(itm.getNewChar());
                            o.setPosWord(itm.getPos());
                        }
                        // Se reemplaza en mText la palabra original por la palabra editada
                        mText = mText.replaceAll(Pattern.quote(itm.getOldWord()), Matcher.quoteReplacement(itm.getWord()));
                    }
                    // Se quita la clave de identificación en la variable mText que fue utilizada
                    // durante el cuadro de diálogo
                    mText = mText.replaceAll("("+  Pattern.quote(val.DiscriminationGarnish) + "[0-9]+" + Pattern.quote(val.DiscriminationGarnish) + ")", "");
                    return 2;
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncApply");
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Ocultar la ventana de espera
                mWaitWindow.setVisibility(View.GONE);
                // Mostrar el mensaje si fue operación hecha
                if (result == 1) {
                    // Si no quedó ningún cambio
                    setResult(val.CodeClearGarnish, new Intent());
                } else if (result == 2) {
                    // Si se hizo el proceso de cambio
                    setResult(val.CodeChange, new Intent().putExtra("str", mText));
                } else if (result == 3) {
                    // Si se canceló la operación
                    utli.showToast(getApplicationContext(), R.string.msg_show_cancelled, true);
                } else {
                    utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, true);
                }

                // Se verifica si fue realizada la operación o no se realizó y se carga el anuncio
                if (result == 1 || result == 2) {
                    try {
                        if (mGoogleAds != null) {
                            mGoogleAds.showInterstitial();
                        }

                        mFirebaseAnalytics.logSC("GARNISH", "OK_EDIT");
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR showInterstitial | FirebaseAnalytics");
                        e.printStackTrace();
                    }
                }

                // Cerrar la actividad
                end();
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncApply");
                e.printStackTrace();
                utli.showToast(getApplicationContext(), R.string.msg_error_unknown_not_apply, false);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Ocultar la ventana de espera
                mWaitWindow.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncApply");
                e.printStackTrace();
            }
        }
    }

    /**
     * {@link android.os.AsyncTask} que se encarga obtener la lista de palabras con caracteres
     * modificados a partir del texto y de ListCharsGarnish
     */
    @SuppressLint("StaticFieldLeak")
    private class syncLoadListChars extends AsyncTask<Void, Void, ArrayList<item_gd>> {

        @Override
        protected ArrayList<item_gd> doInBackground(Void... params) {
            try {
                // Buscar el texto y buscar las posibles palabras existentes
                ArrayList<item_gd> lstList = new ArrayList<>();
                int idList = 0;
                // Se divide el texto por los espacios
                String[] split = mText.split("\\s+");
                for (String tmpStr : split) {
                    // Si esta tarea fue cancelada regresar la lista y salir de la tarea
                    if (isCancelled()) {
                        return lstList;
                    }

                    // Contador que va desde 1 hasta la cantidad de palabras existentes
                    idList++;

                    // Se genera un identificador para la palabra, que se encierra entre
                    // val.DiscriminationGarnish y se coloca después de la palabra
                    Random r = new Random();
                    // The tag is the 1-based word counter plus a random value from 0 to 99998.
                    // Identical words then usually get different tags, so each word in mText can
                    // be told apart later. Example: the 3rd word with nextInt returning 500 gets
                    // tag 503.
                    int idComp = idList + r.nextInt(99999);

                    // Se agrega el identificador después de la primera aparición de la palabra
                    // que todavía no tiene uno, as a whole word, not inside a longer one
                    String findStr = "((?<!\\S)" + Pattern.quote(tmpStr) + "(?!\\S))";
                    // This tags only the first occurrence of the word that has no tag yet, so
                    // repeated words are tagged one at a time in split order. quoteReplacement
                    // keeps "$" or "\" in the word from being read as group references.
                    mText = mText.replaceFirst(findStr, Matcher.quoteReplacement(tmpStr + val.DiscriminationGarnish + idComp + val.DiscriminationGarnish));
                }

                // Posiciones (inicio_fin) ya encontradas en el texto
                ArrayList<String> ListChars = new ArrayList<>();
                for (int i = 0; i < set_garnish.ListCharsGarnish.size(); i++) {
                    // Si se cancelo la tarea
                    if (isCancelled()) {
                        return lstList;
                    }

                    // Obtener la información del caracter: el caracter original y el caracter modificado
                    item_char_two _in = set_garnish.ListCharsGarnish.get(i);
                    int iPos = _in.getId();
                    String sOldChar = _in.getCharOriginal();
                    String sNewChar = _in.getCharNew();
                    int nPostWord = _in.getPosWord();
                    // Se busca en el texto cada aparición del caracter modificado
                    Pattern pattern = Pattern.compile("("+ Pattern.quote(sNewChar) + ")", Pattern.MULTILINE | Pattern.DOTALL);
                    Matcher _matcher = pattern.matcher(mText);
                    while (_matcher.find()) {
                        // Si se cancelo la tarea
                        if (isCancelled()) {
                            return lstList;
                        }

                        // indexStart es el índice inicial del caracter encontrado
                        int indexStart = _matcher.start() ;
                        // indexEnd es el índice final del caracter encontrado
                        int indexEnd = _matcher.end();
                        // Concatenación de posición inicial y final
                        String sText = indexStart + "_" + indexEnd;
                        // Si no ha sido encontrada
                        if (!ListChars.contains(sText)) {
                            // Se agregará como encontrada
                            ListChars.add(sText);
                            // Se obtiene la palabra del texto que contiene esa posición
                            String getWord = get_strings.getWord(mText, indexStart, indexEnd);
                            // Por cada uno de los valores dará el objeto item_gd con los
                            // siguientes parámetros:
                            // - getWord (palabra obtenida)
                            // - getWord (palabra obtenida)
                            // - null
                            // - sOldChar (caracter original)
                            // - sNewChar (caracter modificado por el sistema)
                            // - nPostWord (posición original en la palabra)
                            // - iPos (identificador del caracter)
                            lstList.add(new item_gd(getWord, getWord, null, sOldChar, sNewChar, nPostWord, iPos));
                            // Each ListCharsGarnish entry adds at most one item: the first match
                            // of its new character that no earlier entry has claimed.
                            break;
                        }
                    }
                }

                return lstList;
            } catch (Exception e) {
                Log.e(TAG, "ERROR syncLoadListChars");
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<item_gd> list) {
            try {
                // An empty list, whether no characters were found, the task was cancelled early,
                // or an exception occurred, shows a message and closes the activity.
                if (list.size() > 0) {
                    // A new adapter is created on every load, replacing any earlier one.
                    mAdapter = new adapter_gd(getApplicationContext(), list);
                    gv_chars.setAdapter(mAdapter);
                    gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            clickItem(position);
                        }
                    });

                    // Mostrar la primera palabra de la lista
                    if (list.size() > 0) {
                        // The first word is selected right away, so txt_word is never blank once
                        // the list is shown.
                        clickItem(0);
                    }
                    mWaitWindow.setVisibility(View.GONE);
                } else {
                    utli.showToast(getApplicationContext(), R.string.msg_error_not_chars_list, true);
                    mWaitWindow.setVisibility(View.GONE);
                    end();
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR onPostExecute syncLoadListChars");
                e.printStackTrace();
                utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Ocultar la ventana de espera
                mWaitWindow.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "ERROR onCancelled syncLoadListChars");
                e.printStackTrace();
            }
        }
    }

}
