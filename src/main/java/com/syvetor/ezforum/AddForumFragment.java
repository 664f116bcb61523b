/*
 * Runs the add/edit forum form. onCreateView binds the fields and, when the bundled sample.xml
 * asset yields any items, builds a picker dialog of sample forums; otherwise it hides the sample
 * button. resetForm prepares an empty add, and fillForm loads a stored forum for editing.
 * submitForm normalizes the typed URL and splits it into a path and an index file, then either
 * saves a simple edit directly or calls checkEngine. checkEngine fetches the page asynchronously,
 * and EngineCheckCallback finishes the save by reading forumName, forumPath, forumIndex, username,
 * password and editing, so submitForm must set these before the request goes out.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.SimpleForumAdapter;
import com.syvetor.ezforum.parser.ForumParser;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import org.apache.commons.io.FilenameUtils;

import com.andreabaccega.widget.FormEditText;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class AddForumFragment extends Fragment {
        FormEditText nameField;
        FormEditText urlField;
        FormEditText usernameField;
        FormEditText passwordField;
        CheckBox guestLogin;
        /**
         * Assigned in onAttach by casting the host, so the host activity must be a BaseActivity;
         * its parser, forumApp and onRefresh are all used from here.
         */
        BaseActivity activity;
        ProgressDialog progressDialog;

        /**
         * Opened in onCreate with the application context and closed in onDestroy; every add,
         * update and delete made by this form and its callback goes through it.
         */
        ForumDatabaseHelper forumDb;
        /**
         * True only from fillForm until resetForm; submitForm and EngineCheckCallback both use it
         * to choose between updating editingForum and inserting a new forum.
         */
        Boolean editing = false;
        private int forumId = 0;
        /**
         * Reloaded from the database by id in fillForm, so edits are applied to the stored record
         * rather than to the item that was passed in.
         */
        ItemForum editingForum;
        /**
         * Taken from the activity's parser; EngineCheckCallback gives it the fetched HTML and asks
         * it for the engine type, the security token and the page title.
         */
        ForumParser engine;
        /**
         * Set by EngineCheckCallback to the detected engine; an empty string means the page was
         * not recognized.
         */
        String engineType = "";
        /**
         * These five hold what submitForm captured, because the asynchronous callback reads them
         * after the form may already have changed.
         */
        String forumName;
        String forumUrl;
        /**
         * Always ends with "/" once submitForm has split the URL; it is stored as the forum's URL.
         */
        String forumPath;
        /**
         * Empty when the URL has no file extension; otherwise it is the file name that is stored
         * as the index file.
         */
        String forumIndex;
        String username;
        String password;

        /**
         * Stays null when no sample forums load; in that case the button that would show it is
         * hidden.
         */
        Dialog sampleDialog;

        /**
         * Holds the engine check while it runs; EngineCheckCallback sets it back to null when it
         * finishes.
         */
        Future<Response<String>> pendingRequest;

        @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        forumDb = new ForumDatabaseHelper(getActivity().getApplicationContext());
        // Keeping the instance across configuration changes preserves the form state and the
        // request in flight; onAttach then points activity at the new host.
        setRetainInstance(true);
    }

        @Override
        public void onActivityCreated(Bundle savedInstanceState){
                // Runs after onAttach, so activity is already set when its parser is read here.
                engine = activity.parser;
                super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_addforum, container, false);
            ImageButton sampleBtn = (ImageButton) rootView.findViewById(R.id.btnSample);
            nameField = (FormEditText) rootView.findViewById(R.id.forumName);
            urlField = (FormEditText) rootView.findViewById(R.id.forumURL);
            usernameField = (FormEditText) rootView.findViewById(R.id.forumUsername);
            passwordField = (FormEditText) rootView.findViewById(R.id.forumPassword);
            guestLogin = (CheckBox) rootView.findViewById(R.id.guestLogin);

            // An empty list comes back when the asset fails to load or parse, which sends control
            // to the branch that hides the sample button.
            ArrayList<ItemForum> forums = loadSampleForums();
            if (!forums.isEmpty()) {
                // The sorted list goes to both the adapter and the click listener, so a clicked
                // row position indexes the same item in each.
                Collections.sort(forums, ItemForum.nameComparator);
                sampleDialog = new Dialog(getActivity());
                LayoutInflater dialogInflater = getActivity().getLayoutInflater();
                View view = dialogInflater.inflate(R.layout.dialog_smilies, null);
                ListView list = (ListView) view.findViewById(R.id.listview);
                SimpleForumAdapter adapter = new SimpleForumAdapter(getActivity(),R.layout.list_smilies_item,forums);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new SampleItemClickListener(this, forums));
                sampleDialog.setContentView(view);
                sampleDialog.setTitle("Sample Forum");

                // The button only opens sampleDialog, so it is wired only in the branch where that
                // dialog exists.
                sampleBtn.setOnClickListener(new SampleButtonClickListener(this));
            } else {
                sampleBtn.setVisibility(View.GONE);
            }

            guestLogin.setOnCheckedChangeListener(new GuestLoginCheckedListener(this));
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = ((BaseActivity)activity);
        }


         @Override
         public void onDestroy() {
             super.onDestroy();
             forumDb.closeDatabase();
             forumDb.close();
         }
         @Override
         public void onStop() {
                super.onStop();
         }
         @Override
         public void onResume() {
                super.onResume();
         }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        }

        /**
         * Puts the form back into add mode with empty fields and guest login selected.
         */
        public void resetForm(){
                editing = false;
                engineType = "";
                forumId = 0;
                nameField.setText("");
                urlField.setText("");
                usernameField.setText("");
                passwordField.setText("");

                usernameField.setEnabled(true);
                passwordField.setEnabled(true);

                // A checked-change listener fires only when the state actually changes, so the two
                // explicit GONE calls below cover the case where the box was already checked.
                guestLogin.setChecked(true);
                usernameField.setVisibility(View.GONE);
                passwordField.setVisibility(View.GONE);
    }
         /**
          * Stored fields are reused: getUrl holds the path, getIndexFile the index file, getLoginName
          * the login name and getPassword the password, matching EngineCheckCallback.
          */
         public void fillForm(ItemForum forum){
                 // Switches the form to edit mode; the id of the passed forum picks the stored
                 // record that later saves will update.
                 editing = true;
                 forumId = forum.getForumId();
                 editingForum = forumDb.getForum(forumId);

                 nameField.setText(forum.getName());

                 // A forum whose index file is index.php is shown by its path alone; any other
                 // index is appended, so a path ending in /forum/ with index forum.php shows as
                 // /forum/forum.php.
                 if (forum.getIndexFile().equals("index.php")){
                         urlField.setText(forum.getUrl());
                 } else {
                         urlField.setText(forum.getUrl() + forum.getIndexFile());
                 }
                 // Visibility is also set explicitly below, because setChecked does not notify the
                 // listener when the value is unchanged.
                 guestLogin.setChecked(forum.getGuest());
                 if (forum.getGuest()){
                         usernameField.setVisibility(View.GONE);
                         passwordField.setVisibility(View.GONE);
                 } else {
                         usernameField.setVisibility(View.VISIBLE);
                         passwordField.setVisibility(View.VISIBLE);
                 }
                 usernameField.setText(forum.getLoginName());
                 passwordField.setText(forum.getPassword());
        }
        /**
         * Validates and splits the URL, then either updates an edited forum in place (when its URL
         * is unchanged) or starts an engine check that adds or updates the forum once the page is
         * known.
         */
        public void submitForm() {
                String urlCheck = urlField.getText().toString().trim().toLowerCase();
                // When the typed URL contains one of the listed host names, the field is
                // overwritten with a fixed replacement before validation; urlCheck keeps the typed
                // text, so each test below looks at the original input.
                if (urlCheck.contains("bintangmawar.net")){
                        urlField.setText("98.142.241.70/forum/index-2012.php");
                }
                if (urlCheck.contains("semprot.com")){
                        urlField.setText("64.237.43.94/forum.php");
                }
                if (urlCheck.contains("semprotku.com")){
                        urlField.setText("64.237.43.94/forum.php");
                }
                if (urlCheck.contains("krucil.net") || urlCheck.contains("krucil.com")){
                        urlField.setText("173.199.167.192/forum.php");
                }

                InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before any progress or error dialog appears.
                imm.hideSoftInputFromWindow(urlField.getWindowToken(), 0);

                boolean cancel = false;
                // May be empty; EngineCheckCallback then uses the fetched page's title as the
                // name.
                forumName = nameField.getText().toString().trim();
                // When urlField.testValidity() is false the form stops here, and forumUrl keeps its
                // previous value.
                if (!urlField.testValidity()){
                        cancel = true;
                } else {
                urlField.setError(null);
                forumUrl = urlField.getText().toString().trim();
                }
                // Credentials are read even in guest mode and are stored exactly as typed after
                // trimming.
                username = usernameField.getText().toString().trim();
                password = passwordField.getText().toString().trim();

                if (!cancel) {
                        // The split below and the edit comparison both work on this normalized
                        // form, so a stored URL is compared with its own normalized parts.
                        forumUrl = UrlUtils.normalizeUrl(forumUrl);
                        //
                        // is the URL a file?
                        //
                        forumIndex = FilenameUtils.getName(forumUrl);

                        // For a URL ending in /forum/showthread.php, getName gives showthread.php,
                        // getExtension gives php and getFullPath gives everything up to and
                        // including /forum/.
                        String extension = FilenameUtils.getExtension(forumUrl);
                        forumPath = FilenameUtils.getFullPath(forumUrl);
                        // An empty extension means the URL is treated as a folder: there is no
                        // index, and the whole URL becomes the path.
                        if (extension.equals("")) {
                                forumIndex = "";
                                forumPath = forumUrl;
                        }
                        // path always ends with /
                        if (!forumPath.endsWith("/")){
                                // For a folder URL such as host/forum, the path becomes
                                // host/forum/ and the index stays empty.
                                forumPath = forumPath + "/";
                        }
                        AppUtils.doNothing("forumURL="+forumUrl);
                        AppUtils.doNothing("extension="+extension);
                        AppUtils.doNothing("forumIndex="+forumIndex);
                        AppUtils.doNothing("forumPath="+forumPath);

                if (editing){
                                // Compared as path plus index, the same form in which the URL was
                                // stored. fillForm shows an index.php URL as its path alone, so
                                // the path plus index.php matches too.
                                if (!forumUrl.equals(editingForum.getUrl()+editingForum.getIndexFile())
                                                && !(forumUrl+"index.php").equals(editingForum.getUrl()+editingForum.getIndexFile())){
                                        // A changed URL needs a fresh engine check, which also
                                        // rewrites the stored path, index, engine and token.
                                        checkEngine();
                                } else {
                                        // A change to the login name, the password or the guest
                                        // flag sets needReload, which clears the saved cookies and
                                        // deletes the forum's stored data before the update.
                                        Boolean needReload = false;
                                        if (!editingForum.getLoginName().equals(username)) {
                                                needReload = true;
                                        }
                                        if (!editingForum.getPassword().equals(password)) {
                                                needReload = true;
                                        }
                                        if (editingForum.getGuest() != guestLogin.isChecked()) {
                                                needReload = true;
                                        }
                                        if (needReload) {
                                                editingForum.setSavedCookies("");
                                                forumDb.deleteForumData(editingForum.getForumId());
                                        }

                                        // The name and credentials are always written back; the
                                        // URL fields stay as they are because the URL did not
                                        // change.
                                        editingForum.setGuest(guestLogin.isChecked());
                                        editingForum.setLoginName(username);
                                        editingForum.setPassword(password);
                                        editingForum.setName(forumName);
                                        forumDb.updateForum(editingForum);
                                        activity.onRefresh();
                                }
                        } else {
                                // A new forum is never saved directly; it is saved only after the
                                // engine check recognizes the page.
                                checkEngine();
                        }
                }
        }
        /**
         * Clears Ion's cookie store so the check starts without cookies left by earlier requests,
         * then shows a progress dialog that cannot be cancelled and that only EngineCheckCallback
         * dismisses. The page is fetched with a fixed browser user-agent string.
         */
        private void checkEngine(){
                Ion.getDefault(activity.forumApp).getCookieMiddleware().clear();
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Checking Forum Engine...",true,false);
                pendingRequest = Ion
                        .with(activity.forumApp).load(forumUrl)
                        .userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
                        .asString().withResponse().setCallback(new EngineCheckCallback(this));
        }
        /**
         * Shown by EngineCheckCallback when no engine is detected; Ok opens an email request
         * carrying forumUrl, and Cancel just closes the dialog.
         */
        final void showUnsupportedDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Forum Not Supported");
            builder.setMessage("Do you want send request to developer?");
            builder.setPositiveButton("Ok", new RequestEmailClickListener(this));
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
        /**
         * Requires fillForm to have run first, since it deletes the forum held in editingForum and
         * then refreshes the activity.
         */
        public void removeForum(){
                //remove forum
                forumDb.deleteForum(editingForum.getForumId());
                activity.onRefresh();
        }

        /**
         * Reads assets/sample.xml with namespace processing off. On an XmlPullParserException or
         * IOException it prints the stack trace and returns the list as it stands at that point,
         * which is the initial empty list if parsing threw.
         */
        public ArrayList<ItemForum> loadSampleForums(){
                XmlPullParserFactory factory = null;
                XmlPullParser parser = null;
                ArrayList<ItemForum> forumItem = new ArrayList<ItemForum>();
                try {
                        factory = XmlPullParserFactory.newInstance();
                        parser = factory.newPullParser();
                        InputStream ins = getActivity().getAssets().open("sample.xml");
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(ins, null);
                        forumItem = parseSampleForums(parser);
                        ins.close();
                } catch (XmlPullParserException e ){
                        e.printStackTrace();
                } catch (IOException e){
                        e.printStackTrace();
                }
                return forumItem;
        }
        /**
         * Walks the pull-parser events to the end of the document. Tags outside an item are
         * ignored; inside one, title, url and engine are read with nextText; each closing item tag
         * appends one ItemForum. For example, an item with title A, url u and engine e yields
         * ItemForum("A", "u", "e").
         */
        private  ArrayList<ItemForum> parseSampleForums(XmlPullParser parser) throws IOException, XmlPullParserException{
                int eventType = parser.getEventType();
                ArrayList<ItemForum> forums = new ArrayList<ItemForum>();
                String curTitle="";
                String curUrl="";
                String curEngine="";
                Boolean inItem = false;
                String name;
                // does not skip out until END_DOCUMENT is encountered
                while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                                name = parser.getName();
                                // Tag names are matched case-insensitively, so ITEM and Title are
                                // accepted too.
                                if (name.equalsIgnoreCase("item")) {
                                        inItem = true;
                                } else if (inItem){
                                        if (name.equalsIgnoreCase("title")){
                                                curTitle = parser.nextText();
                                        } else if (name.equalsIgnoreCase("url")){
                                                curUrl = parser.nextText();
                                        } else if (name.equalsIgnoreCase("engine")){
                                                //SET ENGINE TYPE
                                                curEngine = parser.nextText();
                                        }
                                }
                                break;
                        case XmlPullParser.END_TAG:
                                name = parser.getName();
                                // Adds the item only if a matching opening item tag was seen;
                                // inItem is then reset so tags between items are skipped.
                                if (name.equalsIgnoreCase("item") && inItem) {
                                        forums.add(new ItemForum(curTitle, curUrl,curEngine));
                                        inItem = false;
                                }
                                break;
                        }
                        eventType = parser.next();
                }
                return forums;
        }

}
