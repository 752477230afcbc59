/*
 * Builds a new recipe from user input and uploads it. Ingredients must be picked from a dropdown
 * of the names in PocetnaFragment.sastojakArrayList, and their id is looked up in
 * PocetnaFragment.mapaSastojak. Steps are typed in and listed through KorakDodajAdapter, which can
 * edit or remove them and attach images to them. Images come from ImagePickerActivity after a
 * Dexter permission check, and the field ind tells onActivityResult whether a result belongs to
 * the recipe (-1) or to the step at that index. The send button copies name, description,
 * ingredients and steps into one Recept and calls posalji_recept with the stored token.
 */
package com.lorsavel.lorsavel_v2.ui.dodaj_recept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.Korak;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Recept;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.lorsavel.lorsavel_v2.helpers.ImagePickerActivity;
import com.lorsavel.lorsavel_v2.ui.pocetna.PocetnaFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DodajReceptFragment extends Fragment {

    private DodajReceptViewModel dodaj_receptViewModel;
    /**
     * Request code for both camera and gallery picks; onActivityResult acts only on this code.
     */
    private static final int REQUEST_IMAGE = 0;
    /**
     * Copy of all known ingredients, used here only to build sastojciString for the dropdown.
     */
    ArrayList<Sastojak> sastojaks;
    AutoCompleteTextView actv_naziv_sastojka;
    RecyclerView rv_sastojci;
    RecyclerView rv_koraci;
    ImageView iv_slika_recepta;
    /**
     * Name chosen from the dropdown; it becomes null whenever the field's text changes after a
     * pick, and the add button treats null as no selection.
     */
    String naziv_sastojka;
    String kolicina;
    String tekstKoraka;
    /**
     * This list and dodati_koraci are shown in the two RecyclerViews and later handed to the
     * Recept; the step adapter holds the same list object, so its removals and edits land here.
     */
    ArrayList<Sastojak> dodati_sastojci;
    ArrayList<Korak> dodati_koraci;
    EditText et_naziv,et_opis;
    ArrayList<String> sastojciString;
    String[] mernejedinice;
    EditText et_upisiKolicinu;
    EditText et_upisiTekstKorak;
    Button btn_dodaj_korak;
    Button btn_dodaj_sastojak;
    Button btn_posalji_recept;
    Button btn_dodaj_sliku;
    /**
     * Created once per view, so an image uri set before sending is still on it when the recipe is
     * sent.
     */
    private Recept r;

    String naziv,opis;

    @Override
    public void onResume() {
        super.onResume();
        // Locks portrait while this screen is visible; onPause restores sensor rotation so other
        // screens can rotate again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // The title is set on the toolbar held statically by MainActivity.
        MainActivity.toolbar.setTitle(R.string.menu_dodaj_recept);
        dodaj_receptViewModel =
                new ViewModelProvider(this).get(DodajReceptViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dodaj_recept, container, false);

        sastojaks = new ArrayList<>();
        dodati_sastojci= new ArrayList<>();
        dodati_koraci = new ArrayList<>();
        // Snapshot of the ingredient list taken when the view is created; later changes to the
        // source list are not seen here.
        sastojaks.addAll(PocetnaFragment.sastojakArrayList);
        et_naziv = root.findViewById(R.id.editText_naziv_recepta);
        et_opis=root.findViewById(R.id.et_opis_recepta);
        et_upisiKolicinu = root.findViewById(R.id.editText_kolicina);
        et_upisiTekstKorak =  root.findViewById(R.id.editText_korak);
        rv_sastojci = root.findViewById(R.id.rv_dodati_sastojci);
        rv_koraci = root.findViewById(R.id.rv_dodati_koraci);
        actv_naziv_sastojka = root.findViewById(R.id.actv_sastojak);
        btn_dodaj_korak = root.findViewById(R.id.btn_dodaj_korak);
        btn_dodaj_sastojak = root.findViewById(R.id.btn_dodaj_sastojak);
        btn_posalji_recept = root.findViewById(R.id.btn_posalji_recept);
        btn_dodaj_sliku = root.findViewById(R.id.btn_ucitaj_sliku);
        iv_slika_recepta = root.findViewById(R.id.iv_dodaj_slika_recepta);

        Log.i("sas αδ","############"+sastojaks.isEmpty());
        r = new Recept();
        upisiuSpiner();

        sastojciString = new ArrayList<>();
        // Names are added in list order, so dropdown positions match positions in sastojaks.
        for (Sastojak s : sastojaks) {
            sastojciString.add(s.getNaziv());
        }

        zabrani_actv();

        btn_dodaj_sliku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 routes the coming picker result to the recipe image rather than to a step.
                ind=-1;
                pickImg();
            }
        });


        btn_dodaj_sastojak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kolicina=et_upisiKolicinu.getText().toString();

                // Any typing after a pick resets the name to null, so free text never gets past
                // this check.
                if(naziv_sastojka==null){//nije izabrao sa ponudjenih sastojaka
                    Toast.makeText(getContext(), "Izaberi neki od ponudjenih sastojaka", Toast.LENGTH_SHORT).show();
                }
                else if(naziv_sastojka.isEmpty() || kolicina.isEmpty() ){
                    Toast.makeText(getContext(),"Unesi sve informacije o sastojku!",Toast.LENGTH_SHORT).show();
                }
                else{
                    try {
                        // Unboxing fails for a name with no id in the map; the catch below logs it
                        // and nothing is added.
                        int id = PocetnaFragment.mapaSastojak.get(naziv_sastojka);
                        Sastojak s = new Sastojak(id,naziv_sastojka,kolicina);
                        dodati_sastojci.add(s);
                        Log.i("dodao","#########"+dodati_sastojci.get(0).getNaziv());
                        // A fresh adapter over the whole list is set on each add instead of
                        // notifying the old one.
                        SastojakDodajAdapter adapter = new SastojakDodajAdapter(getContext(),dodati_sastojci,false);
                        rv_sastojci.setAdapter(adapter);
                        rv_sastojci.setLayoutManager(new LinearLayoutManager(getContext()));
                        et_upisiKolicinu.getText().clear();
                        // Clearing this text also fires the text watcher, which sets
                        // naziv_sastojka back to null for the next ingredient.
                        actv_naziv_sastojka.getText().clear();
                        actv_naziv_sastojka.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("exc","ne valja mapa sastojak");
                    }
                }
            }
        });

        btn_dodaj_korak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tekstKoraka=et_upisiTekstKorak.getText().toString();

                if(!tekstKoraka.isEmpty() ){
                    // The index is the list size before adding, so steps get 0, 1, 2 in order; the
                    // adapter shows ind+1.
                    int index = dodati_koraci.size();
                    // No image yet; one can be attached later by tapping the step's image in the
                    // list.
                    Korak k = new Korak(index,tekstKoraka,null);
                    dodati_koraci.add(k);

                    KorakDodajAdapter adapter = new KorakDodajAdapter(getContext(),DodajReceptFragment.this,dodati_koraci);
                    rv_koraci.setAdapter(adapter);
                    rv_koraci.setLayoutManager(new LinearLayoutManager(getContext()));
                    et_upisiTekstKorak.getText().clear();
                    // Cleared so the next step starts from fresh input.
                    tekstKoraka="";
                }
                else{
                    Toast.makeText(getContext(),"Unesi tekst koraka",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_posalji_recept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                naziv=et_naziv.getText().toString();
                opis=et_opis.getText().toString();


                // All four must be present; otherwise a toast is shown and a log records which of
                // the four are empty.
                if(!naziv.isEmpty() && !opis.isEmpty() && !dodati_sastojci.isEmpty() && !dodati_koraci.isEmpty()){

                    // Author and token come from the login data stored under KorisniciDB; missing
                    // keys yield empty strings.
                    SharedPreferences sp = getContext().getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
                    String autor = sp.getString("Username","");
                    String token = sp.getString("Token","");
                    sp.getString("Password","");

                    try {
                        r.setNaziv(naziv);
                        r.setAutor(autor);
                        r.setOpis(opis);
                        r.setSastojci(dodati_sastojci);
                        r.setKoraci(dodati_koraci);
                        // Any exception here is only printed, so the user gets no message from
                        // this listener.
                        r.posalji_recept(token,getContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    Toast.makeText(getContext(),"Unesi sve podatke",Toast.LENGTH_SHORT).show();
                    Log.i("empty "," ###########"+naziv.isEmpty()+opis.isEmpty()+dodati_sastojci.isEmpty()+ dodati_koraci.isEmpty());
                }

            }
        });
        return root;
    }



    @Override
    public void onStart () {
        super.onStart();
        // Opens the suggestion list as soon as the field gains focus, for example after the add
        // button moves focus back to it.
        actv_naziv_sastojka.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange ( View v, boolean hasFocus){
                if (hasFocus) {
                    actv_naziv_sastojka.showDropDown();
                }
            }
        });
    }

    private void zabrani_actv() {
        // Suggestions come from sastojciString, so that list must be filled before this call.
        ArrayAdapter<String> adapterACTV = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, sastojciString);
        actv_naziv_sastojka.setAdapter(adapterACTV);

        actv_naziv_sastojka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actv_naziv_sastojka.showDropDown();
            }
        });

        actv_naziv_sastojka.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AutoCompleteTextView replaces the text before calling this listener, so the name
                // stored here survives the watcher's reset.
                naziv_sastojka= adapterACTV.getItem(position).toString();
                et_upisiKolicinu.requestFocus();
                Log.i("klik na ponudjeno","###########"+naziv_sastojka);
            }
        });
        actv_naziv_sastojka.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the suggestion list open while the user types.
                actv_naziv_sastojka.showDropDown();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the earlier selection, forcing a new pick from the list.
                naziv_sastojka=null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void upisiuSpiner() {
        // Unit names are read from the niz_mernih_jedinica array resource.
        mernejedinice = getResources().getStringArray(R.array.niz_mernih_jedinica);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mernejedinice);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    //////// SLIKA RECEPTA
    public void pickImg(){
        // Asks for camera and storage access on every pick; the picker opens only if both are
        // granted, and a permanent denial leads to the settings dialog.
        Dexter.withActivity(getActivity())
                .withPermissions(android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on to the system prompt without showing any explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void showImagePickerOptions() {
        // The chooser calls back into this fragment, which starts the camera or gallery flow.
        ImagePickerActivity.showImagePickerOptions(getContext(), new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        // Option 0 selects the camera; the crop is locked to 1:1 and the result is capped at
        // 1000x1000.
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * -1 means the recipe image; any other value is the index of the step whose image is being
     * picked, set by KorakDodajAdapter.
     */
    int ind=-1;
    private void launchGalleryIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        // Option 1 selects the gallery, with the same 1:1 crop but no size cap.
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen is started with code 101, so its return is ignored here.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen image's uri in the path extra.
            Uri uri = data.getParcelableExtra("path");
            try {
                if(ind==-1){
                    // Stored on the recipe before decoding, so the uri is kept even if the preview
                    // below fails.
                    r.setUri(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The bitmap is read from the uri's content; an IOException skips both the preview
                // and the step update.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                Log.i("SLIKA",uri+" "+ind);
                if(ind==-1){
                    iv_slika_recepta.setImageBitmap(bitmap);
                }
                else{
                    // The step takes the uri and the list is rebound with a new adapter so the row
                    // loads the image.
                    dodati_koraci.get(ind).setUri(uri);
                    rv_koraci.setAdapter(null);
                    KorakDodajAdapter adapter = new KorakDodajAdapter(getContext(),DodajReceptFragment.this,dodati_koraci);
                    rv_koraci.setAdapter(adapter);
                    rv_koraci.setLayoutManager(new LinearLayoutManager(getContext()));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Grant Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        // Closes the dialog and opens this app's system settings, where denied permissions can be
        // granted.
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen needs a package uri to show this app's details page.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

}
