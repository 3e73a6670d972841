package ch.dorvovel.discharge.ui.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user pick, take or remove a picture, and records in imageChanged whether the picture
 * changed.
 */
public class ProfilePictureFragment extends Fragment {

  /**
   * Touch listener.
   */
  final class PictureTouchListener implements com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnStateChangedListener {

    /** Fragment. */
    private ProfilePictureFragment fragment;

    /** Start point. */
    private PointF startPoint;

    /**
     * Constructor.
     */
    private PictureTouchListener() {
      fragment = ProfilePictureFragment.this;
    }

    /** {@inheritDoc} */
    @Override
    public void onScaleChanged(float newScale, int origin) {
      // Any call here marks the image as changed, with no further check.
      fragment.imageChanged = true;
    }

    /** {@inheritDoc} */
    @Override
    public void onCenterChanged(PointF point, int origin) {
      // instead of checking the touch event, we detect tiny movement when the user
      // starts to move the image
      if (fragment.imageChanged) return;
      // Movement counts once the squared distance from the first point exceeds 1. From (0,0), a
      // move to (1,1) gives 2 and flags a change, while (1,0) gives 1 and does not.
      if (startPoint == null)
        startPoint = point;
      if (Math.pow(point.x - startPoint.x, 2) + Math.pow(point.y - startPoint.y, 2) > 1)
        fragment.imageChanged = true;
    }
  }

  /**
   * These codes tell the result and permission callbacks apart, so they must stay distinct.
   */
  private static final int RC_TAKE_PHOTO = 9001;
  private static final int RC_PICK_IMAGE = 9002;
  private static final int RC_MEDIA_PERMISSION = 9003;
  private static final int RC_CAMERA_PERMISSION = 9004;

  /** UI - Layout. */
  @BindView(R.id.layout_main)
  ViewGroup mainLayout;

  /** UI - Profile picture view. */
  @BindView(R.id.view_profile_picture)
  ProfilePictureView pictureView;

  /** Picture file. */
  private File photoFile;

  /** Picture path. */
  private String photoPath;

  /** Flag - indicates whether the image changed or not. */
  private boolean imageChanged = false;

  /** Unbinder. */
  private Unbinder unbinder;

  /** {@inheritDoc} */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile_picture, container, false);
    unbinder = ButterKnife.bind(this, view);

    // photoPath may be set through setImagePath before the view exists, so it is loaded here once
    // pictureView is bound.
    if (photoPath != null) {
      // load the picture if one has been set already
      pictureView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(photoPath));
    }

    // bind the touch listener to detect a change
    pictureView.setOnStateChangedListener(new PictureTouchListener());
    return view;
  }

  /**
   * Called when an image action has been selected.
   *
   * @param dialog Dialog.
   * @param which Selected action.
   */
  private void onImageActionSelected(DialogInterface dialog, int which) {
    // which is the index in R.array.site_image_actions, so that array must list gallery, camera
    // and remove in this order.
    switch (which) {
      case 0:
        // Without the permission, picking resumes in onRequestPermissionsResult once it is granted. A denial
        // does nothing.
        if (ActivityCompat.checkSelfPermission(getContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
              RC_MEDIA_PERMISSION);
        } else {
          pickImage();
        }
        break;
      case 1:
        if (ActivityCompat.checkSelfPermission(getContext(),
            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(new String[]{Manifest.permission.CAMERA},
              RC_CAMERA_PERMISSION);
        } else {
          takePhoto();
        }
        break;
      case 2:
        // remove the photo; only the app's own camera file is deleted, never a picked one
        if (photoPath != null) {
          if (photoFile != null) photoFile.delete();
          photoPath = null;
          // Removing the picture shows a 1x1 blank bitmap and counts as a change.
          pictureView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
          imageChanged = true;
        }
        break;
      default:
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The camera writes into photoFile through EXTRA_OUTPUT, so the result is read from photoFile,
    // not from data. On cancel or failure the temp file is deleted.
    if (requestCode == RC_TAKE_PHOTO) {
      if (resultCode == Activity.RESULT_OK) {
        photoPath = photoFile.getPath();
        pictureView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(photoPath));
        imageChanged = true;
      } else if (resultCode == Activity.RESULT_CANCELED) {
        photoFile.delete();
      } else {
        Notifier.showError(mainLayout, R.string.msg_take_photo_failed);
        photoFile.delete();
      }
    } else if (requestCode == RC_PICK_IMAGE) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        // The content URI is converted to a file path so that picked images use the same
        // path-based loading and cropping.
        photoPath = BitmapUtils.getRealPathFromUri(getContext(), data.getData());
        pictureView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(photoPath));
        imageChanged = true;
      } else if (resultCode == Activity.RESULT_CANCELED) {
        // picking cancelled by the user
      } else {
        Notifier.showError(mainLayout, R.string.msg_pick_image_failed);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case RC_CAMERA_PERMISSION:
        // An empty grantResults array is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // take a photo
          takePhoto();
        }
        break;

      case RC_MEDIA_PERMISSION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // pick a photo
          pickImage();
        }
        break;

      default:
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    // photoFile is set only by takePhoto, so only a camera temp file is deleted here.
    if (photoFile != null) photoFile.delete();
  }

  /**
   * Returns the cropped bitmap.
   *
   * @param width Width.
   * @param height Height.
   * @return Bitmap.
   */
  public final Bitmap getCroppedBitmap(int width, int height) {
    // With no picture there is nothing to crop, so this returns null.
    if (photoPath == null) return null;
    PointF tl = pictureView.viewToSourceCoord(0, 0);
    PointF br = pictureView.viewToSourceCoord(pictureView.getWidth(), pictureView.getHeight());

    // return the decoded region visible in the view
    return BitmapUtils.decodeRegionRotated(
        photoPath, width, height, new Rect((int) tl.x, (int) tl.y, (int) br.x, (int) br.y));
  }

  /**
   * Returns a flag indicating whether the image changed.
   * @return Image changed.
   */
  public final boolean isImageChanged() {
    return imageChanged;
  }

  /**
   * Sets the image path.
   * @param imagePath Image path.
   */
  public final void setImagePath(String imagePath) {
    photoPath = imagePath;
    // pictureView is null until binding. If the view is not built yet, the path is kept and loaded
    // when it is.
    if (pictureView != null) {
      pictureView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(photoPath));
    }
  }

  /**
   * Picks a picture from the gallery.
   */
  private void pickImage() {
    // pick a picture from the gallery
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    // Accepts any image MIME type.
    intent.setType("image/*");
    startActivityForResult(intent, RC_PICK_IMAGE);
  }

  /**
   * Takes a photo.
   */
  private void takePhoto() {
    // take a photo
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // ensure that there is a camera to take the shot
    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
      try {
        // create the image file
        photoFile = File.createTempFile("profile_", ".jpg", getContext().getExternalCacheDir());
        photoFile.createNewFile();
        photoFile.deleteOnExit();
      } catch (IOException e) {
        Notifier.showError(mainLayout, R.string.msg_take_photo_cannot_create_file);
        return;
      }

      // The camera is started only when a file exists to receive the photo.
      if (photoFile != null) {
        // The camera app writes through a content URI, and this authority must match the declared
        // FileProvider.
        Uri uri = FileProvider.getUriForFile(getContext(), "ch.dorvovel.discharge.fileprovider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.startActivityForResult(intent, RC_TAKE_PHOTO);
      }
    }
  }

  /**
   * Called when the add photo button has been clicked.
   */
  @OnClick(R.id.img_take_photo)
  void changeImage() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.site_image)
        .setItems(R.array.site_image_actions, this::onImageActionSelected);
    builder.create().show();
  }
}
