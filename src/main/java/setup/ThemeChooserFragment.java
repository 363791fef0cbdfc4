/*
 * Shows the keyboard themes in a two-column grid and marks the one saved in preferences. Tapping a
 * theme opens a bottom dialog with a live keyboard preview built from that theme's layout.
 * Applying saves the id, moves the mark and refreshes the grid. A footer button starts a separate
 * custom-theme screen. The adapter holds the theme array, per-item new flags and the selected id,
 * and reports taps through ThemeClickListener.
 */
package setup;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.calvevio.android.keyboard.LatinKeyboard;
import net.calvevio.android.keyboard.LatinKeyboardView;

import normeno.keyboard.classic.R;

public class ThemeChooserFragment extends Fragment {
    private ThemeAdapter themeAdapter;

    /**
     * Caches the four child views of a grid item, so theme_list_item must define all four ids.
     */
    static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView label;
        View newFlag;
        View selectedFlag;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.preview);
            label = itemView.findViewById(R.id.text);
            newFlag = itemView.findViewById(R.id.new_flag);
            selectedFlag = itemView.findViewById(R.id.selected_flag);
        }
    }

    interface ThemeClickListener {
        void onThemeClick(KeyboardTheme theme);
    }

    static class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        KeyboardTheme[] themes;
        /**
         * Allocated all false, one flag per theme, and read by position when binding.
         */
        boolean[] newFlags;
        /**
         * Compared with each theme's id to show the selected mark. It holds 0 until setSelectedId
         * is called.
         */
        int selectedId;
        ThemeClickListener listener;

        ThemeAdapter(KeyboardTheme[] themes, ThemeClickListener listener) {
            super();
            this.themes = themes;
            this.newFlags = new boolean[themes.length];
            this.listener = listener;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.theme_list_item, parent, false);
            return new ThemeViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            final KeyboardTheme theme = themes[position];
            holder.thumbnail.setImageResource(theme.previewRes);
            holder.label.setText(theme.title);
            // Views are recycled, so both flags are set to VISIBLE or GONE on every bind rather
            // than only when shown.
            holder.newFlag.setVisibility(newFlags[position] ? View.VISIBLE : View.GONE);
            holder.selectedFlag.setVisibility(theme.id == selectedId ? View.VISIBLE : View.GONE);
            // A new listener per bind captures this position's theme, replacing the listener left
            // by whichever item the view showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onThemeClick(theme);
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.length;
        }

        /**
         * Only stores the id; callers must notify the adapter for visible items to redraw.
         */
        public void setSelectedId(int id) {
            selectedId = id;
        }
    }

    private View createPreview(KeyboardTheme theme) {
        DisplayMetrics dpMetrics = getResources().getDisplayMetrics();

        Resources r = getResources();
        // getDimension is cast to int before doubling, so 7.5px becomes 7 and then 14, the padding
        // for both sides.
        int kbPadding = (int) r.getDimension(R.dimen.keyboard_preview_padding) * 2;

        // Builds a QWERTY keyboard as wide as the screen less that padding and tags it with the
        // theme id. The theme's layout is then inflated, and its root must be a LatinKeyboardView
        // or the cast fails.
        LatinKeyboard keyboard = new LatinKeyboard(requireContext(),
                R.xml.kbd_qwerty, R.id.mode_normal, -1,
                dpMetrics.widthPixels - kbPadding, dpMetrics.heightPixels, false, false);
        keyboard.setThemeId(theme.id);

        LatinKeyboardView view = (LatinKeyboardView) LayoutInflater
                .from(requireContext())
                .inflate(theme.layoutRes, null);
        view.setKeyboard(keyboard);
        view.setOnKeyboardActionListener(new PreviewKeyboardActionListener());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout attributes on the root of fragment_theme_chooser
        // are not applied.
        View view = inflater.inflate(R.layout.fragment_theme_chooser, null);

        View themeChooserFooter = view.findViewById(R.id.change_background_btn);

        themeChooserFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startCustomThemeActivity = new Intent(ThemeChooserFragment.this.getActivity(), CustomThemeActivity.class);
                startActivity(startCustomThemeActivity);
            }
        });


        RecyclerView recyclerView = view.findViewById(R.id.theme_list);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));


        // Each tap builds a fresh preview and dialog; nothing is reused between taps.
        themeAdapter = new ThemeAdapter(KeyboardTheme.THEMES, new ThemeClickListener() {
            @Override
            public void onThemeClick(final KeyboardTheme theme) {
                View dialogView = LayoutInflater.from(requireContext())
                        .inflate(R.layout.theme_preview_dialog, null);

                FrameLayout previewHolder = dialogView
                        .findViewById(R.id.preview_holder);
                View preview = createPreview(theme);
                previewHolder.addView(preview);

                final Dialog dialog = new Dialog(requireContext(), R.style.BottomDialog);
                dialog.setContentView(dialogView);
                dialog.setCancelable(true);

                Window dialogWindow = dialog.getWindow();
                // Sizing and gravity are set on the dialog window: full width, content height,
                // anchored to the bottom of the screen.
                dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialog.show();

                View cancelButton = dialogView.findViewById(R.id.btn_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final View doneButton = dialogView.findViewById(R.id.btn_apply);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is saved first, then set on the adapter. notifyDataSetChanged
                        // rebinds every item, so the mark moves from the old theme to this one.
                        KeyboardTheme.saveToPreferences(requireContext(), theme.id);
                        themeAdapter.setSelectedId(theme.id);
                        themeAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        });
        // The mark comes from the saved preference. If that holds a custom id (100 or 101), no
        // card in THEMES matches and no mark appears.
        themeAdapter.setSelectedId(KeyboardTheme.fromPreferences(requireContext()).id);
        recyclerView.setAdapter(themeAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
