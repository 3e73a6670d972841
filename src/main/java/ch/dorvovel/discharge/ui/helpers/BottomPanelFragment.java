package ch.dorvovel.discharge.ui.helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.PanelStateEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;

/**
 * Wraps a sliding-up panel under a title bar. It keeps panel height and anchor point in step with
 * the measured views, recolours the title above the anchor, hides the action bar away from it, and
 * posts the space above the panel as PanelTopEvent.
 */
public class BottomPanelFragment extends Fragment implements PanelSlideListener {
  private static final String TAG = BottomPanelFragment.class.getName();

  // Model and view bindings
  @BindView(R.id.sliding_layout) SlidingUpPanelLayout slidingLayout;
  @BindView(R.id.drag_view) LinearLayout dragView;
  @BindView(R.id.title) LinearLayout titleView;
  @BindView(R.id.drag_handle) ImageView dragHandle;
  @BindView(R.id.title_text) TextView titleText;
  @BindView(R.id.main_content) FrameLayout mainContent;
  @BindView(R.id.panel_header) FrameLayout panelHeader;
  @BindView(R.id.panel_content) FrameLayout panelContent;
  @BindView(R.id.back_bar) FrameLayout backBar;
  @BindView(R.id.back_button) ImageButton backButton;
  private Unbinder unbinder;

  // Constants
  private static final String KEY_TITLE = "title";

  // State
  private String title;
  private boolean aboveAnchor;
  private int baseShadowHeight;

  // UI
  private ActionBar actionBar;
  private AppBarLayout appBarLayout;

  /**
   * The title goes into the arguments so it survives fragment recreation; it is read back from
   * them when the saved Bundle is handled.
   */
  public static BottomPanelFragment newInstance(String title) {
    BottomPanelFragment f = new BottomPanelFragment();

    Bundle args = new Bundle();
    args.putString(KEY_TITLE, title);
    f.setArguments(args);

    return f;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_bottom_panel, container, false);

    // Bind views
    unbinder = ButterKnife.bind(this, v);

    // Initialize UI
    actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    appBarLayout = getActivity().findViewById(R.id.app_bar);

    // Set title
    titleText.setText(title);

    // Setup listeners
    slidingLayout.addPanelSlideListener(this);
    slidingLayout.setFadeOnClickListener(v2 -> onFadeClick(v2));

    // Setup views
    final Handler handler = new Handler(msg -> anchorPanel(msg));
    // Posted so sizes are read after layout; before the first layout getHeight() returns 0.
    slidingLayout.post(() -> updateLayout(handler));

    // Set shadow height
    baseShadowHeight = slidingLayout.getShadowHeight();

    return v;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get the title we want to set
    if (getArguments() != null) title = getArguments().getString(KEY_TITLE);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();

    // Clears every bound view field, so late callbacks must null-check them, as anchorPanel does.
    unbinder.unbind();
  }

  private void onFadeClick(View v) {
    // Set anchor the panel when the fade is clicked
    slidingLayout.setPanelState(PanelState.ANCHORED);
  }

  /**
   * May run after unbinding, hence the null check. Returning true marks the message handled.
   */
  private boolean anchorPanel(Message msg) {
    // Set anchor when needed
    if (slidingLayout != null) {
      slidingLayout.setPanelState(PanelState.ANCHORED);
    }

    return true;
  }

  private void updateLayout(Handler handler) {
    // Stop if not anymore in this Fragment (user left very quickly)
    if (!isVisible()) return;

    // Update the layout with the latest size of elements, based on their main content
    slidingLayout.setPanelHeight(titleView.getHeight());
    // The header's share of header plus content. Header 200 and content 600 give 0.25. If both are
    // 0, the float division gives NaN.
    slidingLayout.setAnchorPoint((float) panelHeader.getHeight() /
        (panelHeader.getHeight() + panelContent.getHeight()));

    // Update the drag bar alpha based on panel position
    float slideOffset = slidingLayout.getPanelState() == PanelState.COLLAPSED ? 0 : 1;
    dragView.setAlpha(slideOffset);
    backBar.setAlpha(1 - slideOffset);

    // Update shadow based on panel position
    slidingLayout.setShadowHeight((int) (baseShadowHeight * slideOffset));

    // Send the event with the space left above the panel
    switch (slidingLayout.getPanelState()) {
      case ANCHORED:
        // Space above the anchored panel, e.g. layout 1600 − title 150 − header 200 = 1250 px.
        EventBus.getDefault().post(new PanelTopEvent(slidingLayout.getHeight()
            - slidingLayout.getPanelHeight() - panelHeader.getHeight()));
        break;
      case EXPANDED:
        EventBus.getDefault().post(new PanelTopEvent(slidingLayout.getHeight()
            - slidingLayout.getPanelHeight() - panelHeader.getHeight() - panelContent.getHeight()));
        break;
      case COLLAPSED:
        EventBus.getDefault().post(new PanelTopEvent(slidingLayout.getHeight()
            - slidingLayout.getPanelHeight()));
        break;
    }

    // Schedule a follow-up task in 500 ms
    new Timer().schedule(new PanelUpdateTask(this, handler), 500);
  }

  // Update listeners
  private void updateTitleColor(ValueAnimator updatedAnimation) {
    // Values are Integer ARGB colours because ofObject runs over ints with ArgbEvaluator.
    titleText.setTextColor((int) updatedAnimation.getAnimatedValue());
  }

  private void updateTitleBackground(ValueAnimator updatedAnimation) {
    titleView.setBackgroundColor((int) updatedAnimation.getAnimatedValue());
  }

  private void animateColors(int color, int bgColor) {
    // Background
    ValueAnimator colorAnimationBg = ValueAnimator.ofObject(new ArgbEvaluator(), color, bgColor);
    colorAnimationBg.setDuration(250);
    colorAnimationBg.addUpdateListener(updatedAnimation -> updateTitleBackground(updatedAnimation));
    colorAnimationBg.start();

    // Text color
    int textColor = ContextCompat.getColor(getContext(), R.color.secondaryTextDefaultMaterialLight);

    // Luma weights on 0–255 channels: white gives 0, black 1, pure blue 1 − 0.114 = 0.886.
    double darkness = 1 - (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) +
        0.114 * Color.blue(bgColor)) / 255;
    // If background color is dark then the text should be light
    if (darkness >= 0.4) {
      // -1 is 0xFFFFFFFF, opaque white.
      textColor = Color.WHITE;
    }
    // Starts from the current colour, so a reversal during a running animation continues from
    // where it is.
    ValueAnimator colorAnimationTxt = ValueAnimator.ofObject(new ArgbEvaluator(),
        titleText.getCurrentTextColor(),
        textColor);
    colorAnimationTxt.setDuration(250);
    colorAnimationTxt.addUpdateListener(updatedAnimation -> updateTitleColor(updatedAnimation));
    colorAnimationTxt.start();
  }

  // ========== HOOKS ==========
  public final void setPanelState(PanelState state) {
    // Set the panel state (HIDDEN, COLLAPSED, ANCHORED or EXPANDED)
    slidingLayout.setPanelState(state);

    // Toggle back bar visibility based on panel state
    backBar.setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
  }

  public final PanelState getPanelState() {
    // Return the current panel state
    return slidingLayout.getPanelState();
  }

  /**
   * Main content 1600 with title 150 and header 200 leaves 1250 px.
   */
  public final int getPanelSpace() {
    // Return the main content height minus the title and the panel header
    return mainContent.getHeight() - (titleView.getHeight() + panelHeader.getHeight());
  }

  /**
   * Needs arguments, which newInstance always sets. Also needs a bound titleText, so call only
   * while the view exists.
   */
  public final void setTitle(String title) {
    // Set the title and save it in the arguments (in case view is recreated)
    getArguments().putString(KEY_TITLE, title);
    titleText.setText(title);
  }

  // ========== CALLBACKS ==========
  @OnClick(R.id.main_content) public void closePanel() {
    // Go back to the anchored state when the main content is clicked while expanded
    if (slidingLayout.getPanelState() == PanelState.EXPANDED) {
      slidingLayout.setPanelState(PanelState.ANCHORED);
    }
  }

  @OnClick(R.id.back_button) public void showPanel() {
    // Anchor the panel when the back button is clicked
    slidingLayout.setPanelState(PanelState.ANCHORED);
  }

  // ========== OVERRIDES ==========
  @Override
  public void onPanelSlide(View panel, float slideOffset) {
    // Move the back button below the back bar
    if (backButton.getTranslationY() == 0) {
      backButton.setTranslationY(backBar.getHeight());
    }

    // Update the back bar alpha based on panel position
    float localSlideOffset = Math.min(slideOffset / slidingLayout.getAnchorPoint(), 1f);
    dragView.setAlpha(localSlideOffset);
    backBar.setAlpha(1 - localSlideOffset);

    // Update shadow based on panel position
    slidingLayout.setShadowHeight((int) (baseShadowHeight * localSlideOffset));

    // Change the color of the top bar based on anchor point position
    if (!aboveAnchor && slideOffset > slidingLayout.getAnchorPoint()) {
      animateColors(Color.WHITE, ContextCompat.getColor(getContext(), R.color.colorPrimary));
      aboveAnchor = true;
    } else if (aboveAnchor && slideOffset <= slidingLayout.getAnchorPoint()) {
      animateColors(ContextCompat.getColor(getContext(), R.color.colorPrimary), Color.WHITE);
      aboveAnchor = false;
    }

    // Hide the action bar away from the anchor point, show it at the anchor point
    if (actionBar != null) {
      // A tolerance of 0.01 is used because slide offsets rarely land exactly on the anchor.
      if (Math.abs(slideOffset - slidingLayout.getAnchorPoint()) > 0.01) {
        if (actionBar.isShowing()) {
          actionBar.hide();
        }
      } else {
        if (!actionBar.isShowing()) {
          actionBar.show();
        }
      }
    }

    // Push the app bar up when the panel reaches it
    if (appBarLayout != null) {
      // An app bar 168 high with the panel top at 100 is moved up by 68.
      if (panel.getY() <= appBarLayout.getHeight()) {
        appBarLayout.setTranslationY(panel.getY() - appBarLayout.getHeight());
      } else {
        appBarLayout.setTranslationY(0);
      }
    }

    // Send the event with the top of the panel
    EventBus.getDefault().post(new PanelTopEvent(panel.getY()));
  }

  @Override
  public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
    // Disable main content when panel is expanded, enable it back otherwise
    switch (newState) {
      case EXPANDED:
        mainContent.setEnabled(false);
        // Every state change is broadcast on the EventBus with the new state.
        EventBus.getDefault().post(new PanelStateEvent(PanelState.EXPANDED));
        break;
      case COLLAPSED:
        mainContent.setEnabled(true);
        // Bring the back button back into place
        backButton.animate().translationY(0).setDuration(250).setInterpolator(
            new DecelerateInterpolator()).start();
        EventBus.getDefault().post(new PanelStateEvent(PanelState.COLLAPSED));
        break;
      case ANCHORED:
        mainContent.setEnabled(true);
        EventBus.getDefault().post(new PanelStateEvent(PanelState.ANCHORED));
        break;
      // HIDDEN leaves the main content's enabled state as it was.
      case HIDDEN:
        // Notify that the panel is hidden
        EventBus.getDefault().post(new PanelStateEvent(PanelState.HIDDEN));
        break;
    }
  }
}
