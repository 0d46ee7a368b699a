/*
 * Builds, in code, a scrollable form with two collapsible sections: a row of picked image
 * thumbnails, and a message box with a button that inserts the match's scoreboard link. Images
 * come from the launching intent's extras, from a gallery pick, or from a camera capture that
 * first goes through a storage-permission check. Each of these routes ends in addToSelectedImages,
 * which appends the path to the static selectedImagePaths list and adds a matching thumbnail.
 * Deleting a thumbnail from its preview dialog removes it from both the container and the list,
 * and each add or delete refreshes the image heading. The host reads the result through
 * getSelectedImagePaths and getCustomMessage, and cleanUp empties the list.
 */
package in.renroto.scorekeeper.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.views.RemovableImageView;
import in.renroto.scorekeeper.ui.views.RemovableImageView.RemovableImageViewListener;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.FacebookUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images and write a custom message to share for a match.
 * <p>
 * The view hierarchy is built in code, so no XML layout is needed for the fragment itself.
 * </p>
 */
public class FBShareContentSelectFragment extends Fragment
{
	private static final String TAG = "renroto";
	/**
	 * Absolute path of the file handed to the camera app. cameraIntent sets it before the capture
	 * starts, and onActivityResult reads it back when REQUESTCODE_NEW_PHOTO returns OK. Because it
	 * is static, every instance of this fragment shares it.
	 */
	private static String newPhotoPath;
	private ViewGroup pickedImagesContainer;
	private ImageView pickImageIV;
	private View customCommentChildView;
	private View customInsertLinkView;
	private View customCommentHeadingView;
	private Dialog mediaSelectDialog;

	private View selectPicsHeadingView;
	private View selectPicsChildView;

	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private String selectPicsHeadingFormat;
	private String customCommentHeadingFormat;


	private Match mCurrentMatch;

	private String matchLink;
	/**
	 * These literals are substituted into the heading format strings: NO marks an empty section,
	 * YES a non-empty message.
	 */
	private final String YES = "Yes";
	private final String NO = "No";
	
	/**
	 * Holds the picked image paths in the same order as the thumbnails in pickedImagesContainer,
	 * so index size()-1 is always the slot for a new view. It is static and shared by every
	 * instance; onCreateView and cleanUp clear it.
	 */
	private static List<String> selectedImagePaths = new ArrayList<String>();

	/**
	 * Runs when a thumbnail reports a remove request. It opens a preview of the image, decoded at
	 * full size from the path in the view's tag, with OK to close and Delete to ask for
	 * confirmation.
	 */
	private RemovableImageViewListener mImageRemoveListener = new RemovableImageViewListener() {
		@Override
		public void onRemove(final RemovableImageView clicked) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.fb_share_remove_custom_dialog);

			((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.preview));
			((ImageView) dialog.findViewById(R.id.fb_share_remove_image)).setImageBitmap(BitmapFactory.decodeFile((String) clicked.getTag()));

			RelativeLayout okButton = (RelativeLayout) dialog.findViewById(R.id.fb_share_remove_ok_layout);
			RelativeLayout deleteButton = (RelativeLayout) dialog.findViewById(R.id.fb_share_remove_delete_layout);
			
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview is dismissed before the confirmation opens, so only one dialog
					// is on screen at a time. Cancelling the confirmation leaves the image in
					// place.
					dialog.dismiss();
					Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.confirm);
					builder.setMessage(R.string.ShareOnFb_Dialog_Message_RemoveImage);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The view comes out of the container, and the first list entry equal
							// to the tag's path is removed. The heading then shows the new count.
							pickedImagesContainer.removeView(clicked);
							selectedImagePaths.remove((String) clicked.getTag());
							updatePicsHeader(selectedImagePaths.size());
						}
					});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
			});
			
			dialog.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The list is static, so paths left by an earlier instance are cleared before the intent
		// extras below refill it.
		selectedImagePaths.clear();
		// The launching activity must supply a Match under "match", because it is dereferenced
		// below with no null check.
		mCurrentMatch = getActivity().getIntent().getParcelableExtra("match");

		this.scrollView = new ScrollView(getActivity());
		this.scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.scrollView.setFillViewport(true);

		this.linearLayout = new LinearLayout(getActivity());
		this.linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.scrollView.addView(this.linearLayout);

		// ----------------Select Multiple Photos - START---------------
		this.selectPicsChildView = getActivity().getLayoutInflater().inflate(R.layout.select_multi_pics_layout, null);
		this.selectPicsHeadingFormat = getString(R.string.FBSharePager_selectPics_formatted_heading);
		this.selectPicsHeadingView = getNewHeadingView();
		((TextView)this.selectPicsHeadingView).setText(String.format(this.selectPicsHeadingFormat, NO));
		this.linearLayout.addView(this.selectPicsHeadingView);
		this.linearLayout.addView(this.selectPicsChildView);

		((TextView)this.selectPicsHeadingView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the heading toggles the image section between VISIBLE and GONE. Any
				// other visibility value, such as INVISIBLE, is left unchanged.
				if (selectPicsChildView.getVisibility() == View.GONE) {
					selectPicsChildView.setVisibility(View.VISIBLE);
				} else if (selectPicsChildView.getVisibility() == View.VISIBLE) {
					selectPicsChildView.setVisibility(View.GONE);
				}
			}
		});

		this.pickedImagesContainer = ((ViewGroup)this.selectPicsChildView.findViewById(R.id.selectmultipics_pickedImagesContainer));
		this.pickImageIV = (ImageView)this.selectPicsChildView.findViewById(R.id.selectmultipics_pickeImageIV);
		// Each tap builds a new two-entry chooser and keeps it in mediaSelectDialog, so the
		// gallery and camera paths can dismiss it later.
		this.pickImageIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setTitle(R.string.SummaryTab_Dialog_Title_ChooseImageFrom);
				ListView mediaOptionsLV = new ListView(getActivity());
				mediaOptionsLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mediaOptionsLV.setAdapter(new BaseAdapter() {
					final int[] options = { R.string.SummaryTab_SelectImage_fromGallery, R.string.SummaryTab_SelectImage_fromCamera};
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if(convertView == null) {
							convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, null);
						}
						TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
						// getItem returns a string resource id. Unboxing it selects setText(int),
						// which looks up the string.
						textView.setText((Integer)getItem(position));
						return convertView;
					}
					@Override
					public long getItemId(int position) {
						return 0;
					}
					@Override
					public Object getItem(int position) {
						return options[position];
					}
					@Override
					public int getCount() {
						return options.length;
					}
				});
				mediaOptionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
						// Clicks are routed by position, not by id: 0 opens the gallery and 1 goes
						// to the camera.
						switch(which) {
							case 0:
								Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK);
								choosePhotoIntent.setType("image/*");
								mediaSelectDialog.dismiss();
								// The pick's result comes back in onActivityResult under
								// REQUESTCODE_PICK_PHOTO_FROM_GALLERY.
								startActivityForResult(choosePhotoIntent, Constants.REQUESTCODE_PICK_PHOTO_FROM_GALLERY);
								break;
							case 1:
								// The chooser stays open here; cameraIntent dismisses it once it
								// runs.
								permissionRequest();
								break;
						}
					}
				});
				dialogBuilder.setView(mediaOptionsLV);
				dialogBuilder.setNegativeButton(android.R.string.cancel, null);
				mediaSelectDialog = dialogBuilder.create();
				mediaSelectDialog.show();
			}
		});

		// ----------------Select Multiple Photos - END---------------

		// ----------------Custom Message - START-------------
		MatchStatus matchStatus = mCurrentMatch.getMatchStatus();
		// A link is built only for matches the server knows (id not -1) that are not unplayed.
		// Match type 0 uses the scoreboard format and any other type the test-match format, with
		// the server id filled in. Unplayed or unsynced matches leave matchLink null.
		if (mCurrentMatch.getServerId() != -1) {
			if (matchStatus == MatchStatus.MATCHSTATUS_OVER) {
				matchLink = String.format(mCurrentMatch.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, mCurrentMatch.getServerId());
			} else if (matchStatus != MatchStatus.MATCHSTATUS_UNPLAYED) {
				matchLink = String.format(mCurrentMatch.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, mCurrentMatch.getServerId());
			}
		}

		this.customInsertLinkView = new Button(getActivity());

		// The link button is hidden when the match has no server id. Otherwise it is shown, but
		// enabled only when a link was built.
		if (mCurrentMatch.getServerId() != -1) {
			this.customInsertLinkView.setVisibility(View.VISIBLE);
			this.customInsertLinkView.setEnabled(matchLink != null);
		} else {
			this.customInsertLinkView.setVisibility(View.GONE);
		}

		((Button) this.customInsertLinkView).setText(R.string.insert_match_link_lable);

		this.customCommentChildView = new EditText(getActivity());
		((EditText)this.customCommentChildView).setHint(R.string.FBSharePager_customComment_hint);
		((EditText)this.customCommentChildView).setMinLines(3);
		((EditText)this.customCommentChildView).setMaxLines(3);
		((EditText)this.customCommentChildView).setGravity(Gravity.TOP);
		((EditText)this.customCommentChildView).setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		((EditText)this.customCommentChildView).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			// After each edit, the heading shows YES or NO depending on whether the text is empty.
			// The insert button is disabled while the text already contains matchLink, so once the
			// link is inserted the button greys out until the link is edited away.
			@Override
			public void afterTextChanged(Editable s) {
				((TextView)FBShareContentSelectFragment.this.customCommentHeadingView).
									setText(
											String.format(
														FBShareContentSelectFragment.this.customCommentHeadingFormat, 
														(TextUtils.isEmpty(s.toString()))? NO : YES
															)
											);
				// When there is no server id the button is hidden, so its enabled state is left
				// alone.
				if (FBShareContentSelectFragment.this.mCurrentMatch.getServerId() != -1) {
					// No link exists for unplayed matches, so there is nothing to insert
					if (FBShareContentSelectFragment.this.matchLink == null
							|| s.toString().contains(FBShareContentSelectFragment.this.matchLink)) {
						FBShareContentSelectFragment.this.customInsertLinkView.setEnabled(false);
					} else {
						FBShareContentSelectFragment.this.customInsertLinkView.setEnabled(true);
					}
				}
			}
		}); 
		
		// The message box and link button share one wrapper, so the heading toggles both together.
		final LinearLayout customMessageLinearLayout = new LinearLayout(getActivity());
		customMessageLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// The format is loaded here, before setCustomMessage below can fire afterTextChanged,
		// which formats this heading.
		this.customCommentHeadingFormat = getString(R.string.FBSharePager_customComment_formatted_heading);
		this.customCommentHeadingView = getNewHeadingView();
		((TextView)this.customCommentHeadingView).setText(String.format(this.customCommentHeadingFormat, NO));
		this.linearLayout.addView(this.customCommentHeadingView);


		customMessageLinearLayout.addView(this.customCommentChildView);
		customMessageLinearLayout.addView(this.customInsertLinkView);
		this.linearLayout.addView(customMessageLinearLayout);

		((TextView)this.customCommentHeadingView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customMessageLinearLayout.getVisibility() == View.GONE) {
					customMessageLinearLayout.setVisibility(View.VISIBLE);
				} else if (customMessageLinearLayout.getVisibility() == View.VISIBLE) {
					customMessageLinearLayout.setVisibility(View.GONE);
				}
			}
		});
		// Appends the link after the current text, with a space first if there is text, plus a
		// trailing space, then moves the cursor to the end. For example, "Great game" becomes
		// "Great game " + link + " ". setText fires afterTextChanged, which then disables this
		// button.
		this.customInsertLinkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append(((EditText)FBShareContentSelectFragment.this.customCommentChildView).getText().toString());
				if (((EditText)FBShareContentSelectFragment.this.customCommentChildView).length() > 0) {
					sb.append(" ");
				}
				sb.append(FBShareContentSelectFragment.this.matchLink).append(" ");
				((EditText)FBShareContentSelectFragment.this.customCommentChildView).setText(sb.toString());
				((EditText)FBShareContentSelectFragment.this.customCommentChildView).setSelection(((EditText)FBShareContentSelectFragment.this.customCommentChildView).length());
			}
		});
		// ----------------Custom Message - END-------------

		//Check if caller has given an initial photo to load
		String photoPath = getActivity().getIntent().getStringExtra("photoPath");
		// The extras are read only after every view exists, because addToSelectedImages and
		// setCustomMessage write into those views. A single "photoPath" is added first, then each
		// "photosList" entry in order.
		if (photoPath != null) {
			addToSelectedImages(photoPath);
		}

		List<String> photoPaths = getActivity().getIntent().getStringArrayListExtra("photosList");

		if (photoPaths != null) {
			for(String photoPathItem : photoPaths) {
				addToSelectedImages(photoPathItem);
			}
		}

		String message = getActivity().getIntent().getStringExtra("message");
		if (message != null) {
			setCustomMessage(message);
		}
		
		return this.scrollView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only two request codes are handled, and any other code falls through with no effect.
		switch(requestCode) {
			case Constants.REQUESTCODE_PICK_PHOTO_FROM_GALLERY:
				switch(resultCode) {
					case Activity.RESULT_OK:
						if(data == null) {
							Log.e(TAG, "SelectContentFragment: onActivityResult: REQUESTCODE_PICK_PHOTO_FROM_GALLERY: data is null, returning!");
							return;
						}

						// The gallery returns a content Uri, which is mapped to a file path
						// because the list and thumbnails work with paths. A null path drops the
						// pick with only a log line.
						String photoPath = getRealPathFromURI(data.getData());
						if (photoPath == null) {
							Log.e(TAG, "SelectContentFragment: onActivityResult: REQUESTCODE_PICK_PHOTO_FROM_GALLERY: no file path for selected image, returning!");
							return;
						}
						addToSelectedImages(photoPath);
				        break;
					// A cancelled or failed pick adds nothing.
					default:
						return;
				}
				break;

			case Constants.REQUESTCODE_NEW_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					// The photo is registered with the gallery at the path cameraIntent stored,
					// then added like a picked image.
					FacebookUtils.galleryAddPic(getActivity(), newPhotoPath);
					addToSelectedImages(newPhotoPath);
				}
				break;
		}
	}

	/**
	 * The path is appended before the view is inserted, so size()-1 is the new thumbnail's index
	 * and the container order keeps matching the list. The path is also stored as the view's tag,
	 * which the remove listener reads.
	 */
	private void addToSelectedImages(String photoPath) {
		selectedImagePaths.add(photoPath);
		RemovableImageView removableImageView = new RemovableImageView(getActivity());
		setImageToView(removableImageView, photoPath);
		removableImageView.setRemoveListener(mImageRemoveListener);
		removableImageView.setTag(photoPath);
		pickedImagesContainer.addView(removableImageView, selectedImagePaths.size() - 1);
		updatePicsHeader(selectedImagePaths.size());
		
		removableImageView.performClick();
	}
	
	/**
	 * Decodes a thumbnail sized for a 166x100 dp slot. A first pass with inJustDecodeBounds reads
	 * only the dimensions, and the sample size is the larger of the rounded height and width
	 * ratios. For example, where 1 dp is 2 px the slot is 332x200 px, so a 4000x3000 image gives
	 * max(round(15.0), round(12.05)) = 15. If the file can't be decoded, both bounds are -1, the
	 * scale stays 1 and the second decode returns null.
	 */
	private void setImageToView(RemovableImageView removableImageView, String path) {
		int widthInDp = 166;
		int heightInDp = 100;
		int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, getActivity().getResources().getDisplayMetrics());
		int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, getActivity().getResources().getDisplayMetrics());
	
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bitmapOptions);
		
		int bitmapWidth = bitmapOptions.outWidth;
		int bitmapHeight = bitmapOptions.outHeight;
		 
		int scaleFactor = 1;
		
		if(bitmapHeight > heightInPixels || bitmapWidth > widthInPixels) {
			scaleFactor = Math.max(Math.round((float)bitmapHeight/ (float)heightInPixels), Math.round((float)bitmapWidth/(float)widthInPixels));
		}
		
		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inSampleSize = scaleFactor;
		bitmapOptions.inPurgeable = true;
		
		Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
		
		removableImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Reads the DATA column for the Uri through managedQuery, which leaves the cursor's lifecycle
	 * to the activity. It returns null for a null Uri, a null cursor, a missing column or an empty
	 * result; otherwise it returns the first row's value.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		if ( contentUri == null ) return null;
		String [] proj={MediaStore.Images.Media.DATA};
	  	Cursor cursor = getActivity().managedQuery( contentUri,
	    proj, 	// Which columns to return
	    null,       // WHERE clause; which rows to return (all rows)
	    null,       // WHERE clause selection arguments (none)
	    null); 		// Order-by clause (default)
	  	if (cursor == null) return null;
	  	int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	  	if (column_index == -1 || !cursor.moveToFirst()) return null;
	  	return cursor.getString(column_index);
	}
	
	/**
	 * Returns the shared static list itself, so later picks, deletions and cleanUp show through in
	 * what the caller holds.
	 */
	public List<String> getSelectedImagePaths() {
		return selectedImagePaths;
	}

	/**
	 * Opens the same source chooser as tapping the add-image icon. It needs onCreateView to have
	 * run first, so that pickImageIV exists.
	 */
	public void promptImageSelection() {
		this.pickImageIV.performClick();
	}
	
	/**
	 * Clears only the path list. The thumbnails stay in the container and the heading is not
	 * refreshed.
	 */
	public void cleanUp() {
		selectedImagePaths.clear();
	}
	
	/**
	 * Builds the green, black-text heading used by both sections, with sizes and padding taken
	 * from dimension resources.
	 */
	private View getNewHeadingView() {
		TextView _v = new TextView(getActivity());
		_v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_v.setGravity(Gravity.CENTER_VERTICAL);
		_v.setTextColor(Color.BLACK);
		_v.setBackgroundResource(R.color.renroto_green);
		_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.facebook_share_content_fragment_title_textSize));
		_v.setPadding(
					  (int)getResources().getDimension(R.dimen.facebook_share_content_fragment_title_left_padding),
					  (int)getResources().getDimension(R.dimen.facebook_share_content_fragment_title_top_bottom_padding),
					  0,
					  (int)getResources().getDimension(R.dimen.facebook_share_content_fragment_title_top_bottom_padding)
					  );
		return _v;
	}

	/**
	 * A positive count shows in parentheses, e.g. 3 gives "(3)"; zero or less shows NO.
	 */
	public void updatePicsHeader(int num) {
		((TextView)this.selectPicsHeadingView).setText(String.format(this.selectPicsHeadingFormat, (num > 0)? "(" + num + ")" : NO));
	}

	public String getCustomMessage() {
		return ((EditText)this.customCommentChildView).getText().toString();
	}
	
	public void setCustomMessage(String message) {
		((EditText)this.customCommentChildView).setText(message);
	}

	/**
	 * Creates the target file first and records its path in newPhotoPath before launching, so
	 * onActivityResult knows where the capture was written. If no file could be created, the user
	 * gets a toast, the chooser closes and no camera is started.
	 */
	private void cameraIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//Create file where the photo should go - null if card is unmounted
		File photoFile = FacebookUtils.setUpPhotoFile();
		if (photoFile == null) {
			Log.d("renroto","SelectContentFragment: photo file is null after calling setUpPhotoFile - card might be unmounted");
			
			Toast.makeText(getActivity(), "Cannot proceed to take picture. Mount your SD card and try again." , Toast.LENGTH_SHORT).show();
			mediaSelectDialog.dismiss();
			return;
		}
		newPhotoPath = photoFile.getAbsolutePath();

		//Continue only if file was successfully created; API 24+ needs a content Uri from the FileProvider
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Build.VERSION.SDK_INT >= 24
						? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile)
						: Uri.fromFile(photoFile));
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		mediaSelectDialog.dismiss();
		startActivityForResult(takePictureIntent, Constants.REQUESTCODE_NEW_PHOTO);
	}

	/**
	 * Requests the storage write permission if needed, then opens the camera.
	 */
	private void permissionRequest() {
		// Runtime permissions apply only from API 23, so on older versions the camera opens at
		// once. When a rationale should be shown, only the custom dialog appears and no request is
		// made here. Otherwise request code 35 is sent, and the answer arrives in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					String message = getString(R.string.custom_camera_write_permission_dialog_msg_string);
					String dialog_message = String.format(message,this.getString(R.string.app_name));
					Utils.showCustomPermissionDialog(getActivity(),dialog_message);
				} else {
					ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},35);
				}
			}else{
				this.cameraIntent();
			}
		} else {
			this.cameraIntent();
		}
	}


	/**
	 * Handles request code 35 from permissionRequest. Only the first permission and first grant
	 * result are examined, and the method returns after the loop's first pass; an empty
	 * permissions array skips the loop entirely. If permission is granted, the camera opens. If it
	 * is denied and no rationale should be shown, the settings dialog appears. Otherwise nothing
	 * happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch (requestCode){
			case 35:
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							this.cameraIntent();
						} else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							Utils.showCustomSettingPermissionDialog(getActivity());
						}
					}
					return;
				}
				break;
		}
	}

}
