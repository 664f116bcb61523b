/*
 * Handles the finished category request from CategoryListFragment.fetchCategories and writes its
 * results back into that fragment's fields. A 200 response is parsed; the categories are cached
 * and shown when there is at least one. Any other outcome ends in a toast. Every path then
 * dismisses the progress dialog and clears categoryRequest.
 */
package com.syvetor.ezforum;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class CategoryListLoadCallback implements FutureCallback<Response<String>> {
	final CategoryListFragment fragment;

	CategoryListLoadCallback(CategoryListFragment clFragment) {
		this.fragment = clFragment;
	}

	@Override
	public void onCompleted(Exception exception, Response<String> response) {
		if (exception == null) {

			// Only an exact 200 counts as success; any other code, such as 404, shows the toast
			// Error Code=404.
			int statusCode = response.getHeaders().code();
			if (statusCode == 200) {

				// parse data
				fragment.parsedPage = fragment.parser.createPageParser(response.getResult());

				// For vBulletin forums, the page's security token is stored in the forum and saved to
				// the database.
				if (fragment.forum.getSoftware().contains("vbulletin")) {
					String securityToken = fragment.parsedPage.getSecurityToken();
					fragment.forum.setSecurityToken(securityToken);
					fragment.cache.updateForum(fragment.forum);
				}

				fragment.categories = fragment.parsedPage.getCategories();

				// An empty parse is not cached, so the next load fetches again; the parser's error
				// message is shown, or Content not found when that message is blank.
				if (fragment.categories.size() > 0) {
					fragment.cache.saveCategories(fragment.forum.getForumId(), fragment.categories);

					fragment.showCategories();
				} else {
					String message = fragment.parsedPage
							.getErrorMessage();
					if (message.equals(""))
						AppUtils.showToast(fragment.getActivity(),
								"Content not found");
					else
						AppUtils.showToast(fragment.getActivity(), message);

				}

			} else {

				AppUtils.showToast(fragment.getActivity(), "Error Code="
						+ statusCode);
			}
		} else {

			// A null or empty exception message is shown as Connection Timeout.
			String message = (exception.getMessage() == null) ? "Connection Timeout"
					: exception.getMessage();
			if (message.equals(""))
				message = "Connection Timeout";
			AppUtils.showToast(fragment.getActivity(), message);

		}
		
		fragment.progressDialog.dismiss();
		fragment.categoryRequest = null;
	}

}
