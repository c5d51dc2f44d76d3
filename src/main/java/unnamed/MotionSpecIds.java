/*
 * Holds integer ids of animator and motion spec resources as static final fields. Most are set
 * inline, which makes them compile-time constants that get copied into the classes using them.
 * Four are assigned in the static initializer instead. Those four are read from this class at run
 * time and cannot be used as switch case labels.
 */
package unnamed;

/**
 * Animator resource ids.
 */
public final class MotionSpecIds {

    public static final int design_appbar_state_list_animator = 2130837505;
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;
    public static final int mtrl_btn_state_list_anim = 2130837508;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837509;
    public static final int mtrl_chip_state_list_anim = 2130837510;
    public static final int mtrl_fab_show_motion_spec = 2130837512;
    public static final int mtrl_fab_hide_motion_spec = 2130837511;
    public static final int mtrl_fab_transformation_sheet_expand_spec;
    public static final int mtrl_fab_transformation_sheet_collapse_spec;

    static {
        design_fab_hide_motion_spec = 2130837506;
        design_fab_show_motion_spec = 2130837507;
        mtrl_fab_transformation_sheet_expand_spec = 2130837514;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837513;
    }
}
