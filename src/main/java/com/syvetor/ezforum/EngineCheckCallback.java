/*
 * Finishes the engine check started by AddForumFragment.checkEngine. On an HTTP 200 response it
 * hands the page to the fragment's parser; if an engine is detected, it updates editingForum or
 * inserts a new forum from the fields submitForm captured, then refreshes the activity. An empty
 * engine type leads to the unsupported-forum dialog, and a non-200 status or a request exception
 * shows a toast. Every path dismisses the progress dialog and clears pendingRequest.
 */
package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class EngineCheckCallback implements FutureCallback<Response<String>>  {
        EngineCheckCallback(AddForumFragment addForumFragment) {
                this.fragment = addForumFragment;
        }

        /**
         * Read and written directly: the callback sets engineType and may replace forumName on the
         * fragment.
         */
        final AddForumFragment fragment;

        @Override
        public void onCompleted(Exception e, Response<String> response) {
            if (e == null) {
                    int statusCode = response.getHeaders().code();
                    if (statusCode == 200) {
                            AppUtils.doNothing("Checkforumengine" + response.getHeaders().getHeaders().toString());
                            // The page body is handed to the parser first, then detectForumType is
                            // asked for the engine; an empty string is treated as unsupported.
                            fragment.engine.setHtml(response.getResult());
                            fragment.engineType = fragment.engine.detectForumType();
                            if (fragment.engineType.equals("")){
                                fragment.progressDialog.dismiss();
                    // show unsupported dialog
                                    if (response.getResult().contains("ads.telkomsel.com")){
                                        AppUtils.showToast(fragment.getActivity(), "hit tekomsel ads.. please try again");
                                    } else {
                                            fragment.showUnsupportedDialog();
                                    }
                                } else {
                                    // Stays empty unless the engine type contains the string
                                    // tested below; only then is parseSecurityToken called.
                                    String securityToken = "";
                                    if (fragment.engineType.contains("vbulletin")) {
                                            securityToken = fragment.engine.parseSecurityToken(fragment.engineType);
                                    }

                                    // An empty name from the form is replaced by the fetched
                                    // page's title.
                                    if (fragment.forumName.equals("")){
                                            fragment.forumName = fragment.engine.getPageTitle();
                                    }
                                    // The whole record is rewritten, including the path and index
                                    // file in the split form fillForm expects, and the saved
                                    // cookies are cleared; the forum's stored data is then deleted
                                    // because the URL or engine may have changed.
                                    if (fragment.editing){
                                            fragment.editingForum.setSecurityToken(securityToken);
                                            fragment.editingForum.setSavedCookies("");
                                            fragment.editingForum.setSoftware(fragment.engineType);
                                            fragment.editingForum.setGuest(fragment.guestLogin.isChecked());
                                            fragment.editingForum.setUrl(fragment.forumPath);
                                            fragment.editingForum.setIndexFile(fragment.forumIndex);
                                            fragment.editingForum.setLoginName(fragment.username);
                                            fragment.editingForum.setPassword(fragment.password);
                                            fragment.editingForum.setName(fragment.forumName);
                                            fragment.forumDb.updateForum(fragment.editingForum);

                // delete data
                                            fragment.forumDb.deleteForumData(fragment.editingForum.getForumId());
                                    } else {
                                            // A new record takes the same path and index split
                                            // that the update branch stores, together with the
                                            // detected engine and token.
                                            ItemForum addItem = new ItemForum(0,
                                                            fragment.forumName,
                                                            fragment.forumPath,
                                                            fragment.guestLogin.isChecked(),
                                                            fragment.username,
                                                            fragment.password,
                                                            fragment.engineType,
                                                            fragment.forumIndex,
                                                            securityToken,
                                                            "");
                                            fragment.forumDb.addForum(addItem);
                                    }

                                    fragment.progressDialog.dismiss();
                                    fragment.activity.onRefresh();
                                }
                        } else {
                                fragment.progressDialog.dismiss();
                                // The toast shows the status code and the server's reason phrase
                                // on two lines.
                                AppUtils.showToast(fragment.getActivity(), "Error "+statusCode+"\n"+response.getHeaders().message());
                        }
                    } else {
                            fragment.progressDialog.dismiss();
                            if (e.getMessage() != null){
                                    // An empty exception message is reported as a connection
                                    // timeout, a null message as a plain "Error", and any other
                                    // message as it is.
                                    if (e.getMessage().equals("")){
                                            AppUtils.showToast(fragment.getActivity(), "Connection Timeout");
                                    } else {
                                            AppUtils.showToast(fragment.getActivity(), e.getMessage());
                                    }
                            } else {
                                    AppUtils.showToast(fragment.getActivity(), "Error");
                            }
                    }
            // Marks that no engine check is running any more.
            fragment.pendingRequest = null;
        }

    }
