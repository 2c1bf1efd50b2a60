/*
 * Builds six fixed color palettes once, when the class is first initialized, and exposes them as
 * static final fields. One static block turns literal numbers into color values through
 * ColorFactory and groups them into small per-role color sets. Some of those sets are then bundled
 * into role sets, and the results are passed to the ColorScheme and ExtendedColorScheme
 * constructors. Four ColorScheme objects come out: light, dark, and two variants that repeat the
 * light and dark numbers in separate objects. Two ExtendedColorScheme objects cover light and dark
 * only, and the class has no methods, so callers only read the fields.
 */
package talnolor;

/**
 * Holds no instance state, since all six fields are static and are set in the one static block
 * below. The first read of any field makes the JVM run the whole block once under its
 * class-initialization lock, extended schemes included, so every thread that reads a field
 * afterwards sees the finished schemes. An exception thrown by any constructor in the block fails
 * class initialization, and later uses of the class then fail as well.
 */
public final class Palettes {
    /**
     * Light base scheme, built only from objects whose local names carry no suffix.
     */
    public static final ColorScheme lightTheme;
    /**
     * Dark base scheme, built only from objects whose local names end in 2.
     */
    public static final ColorScheme darkTheme;
    /**
     * Built from values equal to lightTheme's, set by set, but from separate objects, so
     * lightThemeVariant == lightTheme is false even though every number matches.
     */
    public static final ColorScheme lightThemeVariant;
    /**
     * Dark counterpart of lightThemeVariant, built from the suffix-4 objects with the same numbers
     * as darkTheme.
     */
    public static final ColorScheme darkThemeVariant;
    /**
     * Light extended palette, with no variant counterpart; each extended set is built twice (light
     * and dark), not four times like the base sets.
     */
    public static final ExtendedColorScheme lightExtendedColors;
    /**
     * Dark extended palette, built from the suffix-2 extended sets; its typography and text-field
     * numbers are the same as the light palette's.
     */
    public static final ExtendedColorScheme darkExtendedColors;

    static {
        // Every set is built four times: light, dark, then the same light and dark values again for the variants.
        SurfaceColorSet surfaceColorSet = new SurfaceColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4292757359L));
        // The dark surface set differs from the light one in all four values. The light four
        // reappear unchanged in surfaceVariantColorSet, and the first three reappear in
        // errorContainerColorSet. Nothing ties these lines together, because each passes its own
        // literals, so editing one leaves the others as they were.
        SurfaceColorSet surfaceColorSet2 = new SurfaceColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4292952656L));
        // Repeats the four literals of surfaceColorSet instead of reusing that object, so
        // lightThemeVariant gets its own SurfaceColorSet instance; editing only one of these two
        // lines makes the light theme and its variant differ.
        SurfaceColorSet surfaceColorSet3 = new SurfaceColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4292757359L));
        SurfaceColorSet surfaceColorSet4 = new SurfaceColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4292952656L));
        // The same four outline numbers are passed to outlineVariantColorSet in each scheme, and
        // with one extra slot to onErrorColorSet, following the five-argument pattern described at
        // the on-surface sets.
        OutlineColorSet outlineColorSet = new OutlineColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4281502057L));
        OutlineColorSet outlineColorSet2 = new OutlineColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4279734879L));
        OutlineColorSet outlineColorSet3 = new OutlineColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4281502057L));
        OutlineColorSet outlineColorSet4 = new OutlineColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4279734879L));
        // Primary numbers recur three more times per scheme: inverseColorSet and
        // onSecondaryColorSet take the same four, and onErrorContainerColorSet takes them in its
        // five-argument form.
        PrimaryColorSet primaryColorSet = new PrimaryColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        PrimaryColorSet primaryColorSet2 = new PrimaryColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        PrimaryColorSet primaryColorSet3 = new PrimaryColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        PrimaryColorSet primaryColorSet4 = new PrimaryColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        // Secondary numbers are shared by containerColorSet and by onSurfaceColorSet in its
        // five-argument form. For light only, they are also textColorSet's first four arguments;
        // the dark text set starts with 4279967013 instead of 4282205264 and ends with 4286088338
        // instead of 4287337889.
        SecondaryColorSet secondaryColorSet = new SecondaryColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        SecondaryColorSet secondaryColorSet2 = new SecondaryColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4287337889L));
        SecondaryColorSet secondaryColorSet3 = new SecondaryColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        SecondaryColorSet secondaryColorSet4 = new SecondaryColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4287337889L));
        // Each tertiary set passes one number as both its third and fourth argument, 4278794381
        // for light and 4290896636 for dark, so those two slots hold equal values in every scheme.
        TertiaryColorSet tertiaryColorSet = new TertiaryColorSet(ColorFactory.fromLong(4278408158L), ColorFactory.fromLong(4278665640L), ColorFactory.fromLong(4278794381L), ColorFactory.fromLong(4278794381L));
        TertiaryColorSet tertiaryColorSet2 = new TertiaryColorSet(ColorFactory.fromLong(4285644023L), ColorFactory.fromLong(4289123834L), ColorFactory.fromLong(4290896636L), ColorFactory.fromLong(4290896636L));
        TertiaryColorSet tertiaryColorSet3 = new TertiaryColorSet(ColorFactory.fromLong(4278408158L), ColorFactory.fromLong(4278665640L), ColorFactory.fromLong(4278794381L), ColorFactory.fromLong(4278794381L));
        TertiaryColorSet tertiaryColorSet4 = new TertiaryColorSet(ColorFactory.fromLong(4285644023L), ColorFactory.fromLong(4289123834L), ColorFactory.fromLong(4290896636L), ColorFactory.fromLong(4290896636L));
        // Background sets repeat their second argument as the fifth: light passes 4292021570 in
        // both places, dark passes 4294795116.
        BackgroundColorSet backgroundColorSet = new BackgroundColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4292021570L), ColorFactory.fromLong(4279662933L), ColorFactory.fromLong(4284245878L),
                ColorFactory.fromLong(4292021570L));
        BackgroundColorSet backgroundColorSet2 = new BackgroundColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4294795116L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4289705663L),
                ColorFactory.fromLong(4294795116L));
        BackgroundColorSet backgroundColorSet3 = new BackgroundColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4292021570L), ColorFactory.fromLong(4279662933L), ColorFactory.fromLong(4284245878L),
                ColorFactory.fromLong(4292021570L));
        BackgroundColorSet backgroundColorSet4 = new BackgroundColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4294795116L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4289705663L),
                ColorFactory.fromLong(4294795116L));
        // Scrim takes a single value. The dark one, 4286088338, is also the second argument of all
        // four ShadowColorSet calls, light included, and the fourth value of light secondary.
        ScrimColorSet scrimColorSet = new ScrimColorSet(ColorFactory.fromLong(4289705663L));
        ScrimColorSet scrimColorSet2 = new ScrimColorSet(ColorFactory.fromLong(4286088338L));
        ScrimColorSet scrimColorSet3 = new ScrimColorSet(ColorFactory.fromLong(4289705663L));
        ScrimColorSet scrimColorSet4 = new ScrimColorSet(ColorFactory.fromLong(4286088338L));
        // No ShadowColorSet is passed to a ColorScheme directly; each goes to the TextColorSet
        // with the same suffix, so shadowColorSet3 reaches lightThemeVariant through
        // textColorSet3. These lines must stay above the text sets, since Java rejects a local
        // variable used before its declaration.
        ShadowColorSet shadowColorSet = new ShadowColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4286088338L));
        ShadowColorSet shadowColorSet2 = new ShadowColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4286088338L));
        ShadowColorSet shadowColorSet3 = new ShadowColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4286088338L));
        ShadowColorSet shadowColorSet4 = new ShadowColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4286088338L));
        // ContainerColorSet is not an argument of ContainerRoleSet. It is the first argument of
        // SurfaceRoleSet, while ContainerRoleSet receives the on-surface, on-surface-variant,
        // on-error and on-error-container sets.
        ContainerColorSet containerColorSet = new ContainerColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        ContainerColorSet containerColorSet2 = new ContainerColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4287337889L));
        ContainerColorSet containerColorSet3 = new ContainerColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        ContainerColorSet containerColorSet4 = new ContainerColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4287337889L));
        // Second argument of SurfaceRoleSet, after containerColorSet and before the
        // outline-variant and inverse sets.
        SurfaceVariantColorSet surfaceVariantColorSet = new SurfaceVariantColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4292757359L));
        SurfaceVariantColorSet surfaceVariantColorSet2 = new SurfaceVariantColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4292952656L));
        SurfaceVariantColorSet surfaceVariantColorSet3 = new SurfaceVariantColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4292757359L));
        SurfaceVariantColorSet surfaceVariantColorSet4 = new SurfaceVariantColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4292952656L));
        // Third argument of SurfaceRoleSet; its numbers are the outline set's, passed again as
        // separate literals.
        OutlineVariantColorSet outlineVariantColorSet = new OutlineVariantColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4281502057L));
        OutlineVariantColorSet outlineVariantColorSet2 = new OutlineVariantColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4279734879L));
        OutlineVariantColorSet outlineVariantColorSet3 = new OutlineVariantColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4281502057L));
        OutlineVariantColorSet outlineVariantColorSet4 = new OutlineVariantColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4279734879L));
        // Fourth and last argument of SurfaceRoleSet in each scheme.
        InverseColorSet inverseColorSet = new InverseColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        InverseColorSet inverseColorSet2 = new InverseColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        InverseColorSet inverseColorSet3 = new InverseColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        InverseColorSet inverseColorSet4 = new InverseColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        // ErrorColorSet takes three values, the last three of the matching OnPrimaryColorSet:
        // light (4281019960, 4284245878, 4286088338) and dark (4293388779, 4289705663,
        // 4286088338). ErrorRoleSet later pairs it with the error-container set.
        ErrorColorSet errorColorSet = new ErrorColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        ErrorColorSet errorColorSet2 = new ErrorColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        ErrorColorSet errorColorSet3 = new ErrorColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        ErrorColorSet errorColorSet4 = new ErrorColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        // Takes the first three surface numbers of its theme; the surface set's fourth value is
        // not among the three passed here.
        ErrorContainerColorSet errorContainerColorSet = new ErrorContainerColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L));
        ErrorContainerColorSet errorContainerColorSet2 = new ErrorContainerColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L));
        ErrorContainerColorSet errorContainerColorSet3 = new ErrorContainerColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L));
        ErrorContainerColorSet errorContainerColorSet4 = new ErrorContainerColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L));
        // OnPrimaryColorSet and OnTertiaryColorSet get identical numbers in every scheme.
        // OnBackgroundColorSet matches them except in fourth place, where it takes the surface
        // set's fourth value, 4292757359 for light and 4292952656 for dark.
        OnPrimaryColorSet onPrimaryColorSet = new OnPrimaryColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        OnPrimaryColorSet onPrimaryColorSet2 = new OnPrimaryColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        OnPrimaryColorSet onPrimaryColorSet3 = new OnPrimaryColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        OnPrimaryColorSet onPrimaryColorSet4 = new OnPrimaryColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        OnSecondaryColorSet onSecondaryColorSet = new OnSecondaryColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        OnSecondaryColorSet onSecondaryColorSet2 = new OnSecondaryColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        OnSecondaryColorSet onSecondaryColorSet3 = new OnSecondaryColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4289297417L));
        OnSecondaryColorSet onSecondaryColorSet4 = new OnSecondaryColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4289303114L));
        // Goes into OutlineRoleSet together with onBackgroundColorSet, not into OnRoleSet, which
        // receives only the on-primary and on-secondary sets.
        OnTertiaryColorSet onTertiaryColorSet = new OnTertiaryColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        OnTertiaryColorSet onTertiaryColorSet2 = new OnTertiaryColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        OnTertiaryColorSet onTertiaryColorSet3 = new OnTertiaryColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        OnTertiaryColorSet onTertiaryColorSet4 = new OnTertiaryColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L));
        OnBackgroundColorSet onBackgroundColorSet = new OnBackgroundColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4292757359L));
        OnBackgroundColorSet onBackgroundColorSet2 = new OnBackgroundColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4292952656L));
        OnBackgroundColorSet onBackgroundColorSet3 = new OnBackgroundColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4292757359L));
        OnBackgroundColorSet onBackgroundColorSet4 = new OnBackgroundColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4292952656L));
        // The five-argument on-sets (on-surface, on-surface-variant, on-error, on-error-container)
        // share one pattern: a source set's four values (a, b, c, d) are passed as (a, b, c, b,
        // d). Here the source is secondary, so light (4293388779, 4281019960, 4284245878,
        // 4286088338) becomes (4293388779, 4281019960, 4284245878, 4281019960, 4286088338).
        OnSurfaceColorSet onSurfaceColorSet = new OnSurfaceColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4281019960L),
                ColorFactory.fromLong(4286088338L));
        OnSurfaceColorSet onSurfaceColorSet2 = new OnSurfaceColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4293388779L),
                ColorFactory.fromLong(4287337889L));
        OnSurfaceColorSet onSurfaceColorSet3 = new OnSurfaceColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4281019960L),
                ColorFactory.fromLong(4286088338L));
        OnSurfaceColorSet onSurfaceColorSet4 = new OnSurfaceColorSet(ColorFactory.fromLong(4282205264L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4293388779L),
                ColorFactory.fromLong(4287337889L));
        // Same pattern with the surface set as its source: light surface (4294632168, 4287434291,
        // 4290514237, 4292757359) becomes (4294632168, 4287434291, 4290514237, 4287434291,
        // 4292757359), and dark repeats 4294877352 in the same way.
        OnSurfaceVariantColorSet onSurfaceVariantColorSet = new OnSurfaceVariantColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4287434291L),
                ColorFactory.fromLong(4292757359L));
        OnSurfaceVariantColorSet onSurfaceVariantColorSet2 = new OnSurfaceVariantColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4294877352L),
                ColorFactory.fromLong(4292952656L));
        OnSurfaceVariantColorSet onSurfaceVariantColorSet3 = new OnSurfaceVariantColorSet(ColorFactory.fromLong(4294632168L), ColorFactory.fromLong(4287434291L), ColorFactory.fromLong(4290514237L), ColorFactory.fromLong(4287434291L),
                ColorFactory.fromLong(4292757359L));
        OnSurfaceVariantColorSet onSurfaceVariantColorSet4 = new OnSurfaceVariantColorSet(ColorFactory.fromLong(4282719526L), ColorFactory.fromLong(4294877352L), ColorFactory.fromLong(4294800768L), ColorFactory.fromLong(4294877352L),
                ColorFactory.fromLong(4292952656L));
        // Its source is the outline set, so light passes 4279522367 in second and fourth place and
        // the outline's fourth value, 4281502057, last.
        OnErrorColorSet onErrorColorSet = new OnErrorColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4279522367L),
                ColorFactory.fromLong(4281502057L));
        OnErrorColorSet onErrorColorSet2 = new OnErrorColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4283557028L),
                ColorFactory.fromLong(4279734879L));
        OnErrorColorSet onErrorColorSet3 = new OnErrorColorSet(ColorFactory.fromLong(4293128171L), ColorFactory.fromLong(4279522367L), ColorFactory.fromLong(4279594318L), ColorFactory.fromLong(4279522367L),
                ColorFactory.fromLong(4281502057L));
        OnErrorColorSet onErrorColorSet4 = new OnErrorColorSet(ColorFactory.fromLong(4279382314L), ColorFactory.fromLong(4283557028L), ColorFactory.fromLong(4279950215L), ColorFactory.fromLong(4283557028L),
                ColorFactory.fromLong(4279734879L));
        // Its source is the primary set, so light repeats 4283974417 and ends with 4289297417,
        // while dark repeats 4294960267 and ends with 4289303114.
        OnErrorContainerColorSet onErrorContainerColorSet = new OnErrorContainerColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4283974417L),
                ColorFactory.fromLong(4289297417L));
        OnErrorContainerColorSet onErrorContainerColorSet2 = new OnErrorContainerColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4294960267L),
                ColorFactory.fromLong(4289303114L));
        OnErrorContainerColorSet onErrorContainerColorSet3 = new OnErrorContainerColorSet(ColorFactory.fromLong(4294964960L), ColorFactory.fromLong(4283974417L), ColorFactory.fromLong(4287457292L), ColorFactory.fromLong(4283974417L),
                ColorFactory.fromLong(4289297417L));
        OnErrorContainerColorSet onErrorContainerColorSet4 = new OnErrorContainerColorSet(ColorFactory.fromLong(4281807140L), ColorFactory.fromLong(4294960267L), ColorFactory.fromLong(4294957926L), ColorFactory.fromLong(4294960267L),
                ColorFactory.fromLong(4289303114L));
        // The fifth argument is the ShadowColorSet object built with the same suffix. This is the
        // only way shadow values reach a ColorScheme.
        TextColorSet textColorSet = new TextColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L), shadowColorSet);
        TextColorSet textColorSet2 = new TextColorSet(ColorFactory.fromLong(4279967013L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L), shadowColorSet2);
        TextColorSet textColorSet3 = new TextColorSet(ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L), shadowColorSet3);
        TextColorSet textColorSet4 = new TextColorSet(ColorFactory.fromLong(4279967013L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(4289705663L), ColorFactory.fromLong(4286088338L), shadowColorSet4);
        // Each role set takes only sets with its own suffix, so the four chains stay apart: no set
        // or role set built for one scheme is passed to another.
        SurfaceRoleSet surfaceRoleSet = new SurfaceRoleSet(containerColorSet, surfaceVariantColorSet, outlineVariantColorSet, inverseColorSet);
        SurfaceRoleSet surfaceRoleSet2 = new SurfaceRoleSet(containerColorSet2, surfaceVariantColorSet2, outlineVariantColorSet2, inverseColorSet2);
        SurfaceRoleSet surfaceRoleSet3 = new SurfaceRoleSet(containerColorSet3, surfaceVariantColorSet3, outlineVariantColorSet3, inverseColorSet3);
        SurfaceRoleSet surfaceRoleSet4 = new SurfaceRoleSet(containerColorSet4, surfaceVariantColorSet4, outlineVariantColorSet4, inverseColorSet4);
        // Pairs the error set with the error-container set of the same scheme.
        ErrorRoleSet errorRoleSet = new ErrorRoleSet(errorColorSet, errorContainerColorSet);
        ErrorRoleSet errorRoleSet2 = new ErrorRoleSet(errorColorSet2, errorContainerColorSet2);
        ErrorRoleSet errorRoleSet3 = new ErrorRoleSet(errorColorSet3, errorContainerColorSet3);
        ErrorRoleSet errorRoleSet4 = new ErrorRoleSet(errorColorSet4, errorContainerColorSet4);
        // Takes only on-primary and on-secondary; on-tertiary and on-background go to
        // OutlineRoleSet instead.
        OnRoleSet onRoleSet = new OnRoleSet(onPrimaryColorSet, onSecondaryColorSet);
        OnRoleSet onRoleSet2 = new OnRoleSet(onPrimaryColorSet2, onSecondaryColorSet2);
        OnRoleSet onRoleSet3 = new OnRoleSet(onPrimaryColorSet3, onSecondaryColorSet3);
        OnRoleSet onRoleSet4 = new OnRoleSet(onPrimaryColorSet4, onSecondaryColorSet4);
        // OutlineRoleSet receives on-tertiary and on-background, not the outline or
        // outline-variant sets, which go to the ColorScheme and to SurfaceRoleSet.
        OutlineRoleSet outlineRoleSet = new OutlineRoleSet(onTertiaryColorSet, onBackgroundColorSet);
        OutlineRoleSet outlineRoleSet2 = new OutlineRoleSet(onTertiaryColorSet2, onBackgroundColorSet2);
        OutlineRoleSet outlineRoleSet3 = new OutlineRoleSet(onTertiaryColorSet3, onBackgroundColorSet3);
        OutlineRoleSet outlineRoleSet4 = new OutlineRoleSet(onTertiaryColorSet4, onBackgroundColorSet4);
        // Bundles the four five-argument on-sets in the order on-surface, on-surface-variant,
        // on-error, on-error-container.
        ContainerRoleSet containerRoleSet = new ContainerRoleSet(onSurfaceColorSet, onSurfaceVariantColorSet, onErrorColorSet, onErrorContainerColorSet);
        ContainerRoleSet containerRoleSet2 = new ContainerRoleSet(onSurfaceColorSet2, onSurfaceVariantColorSet2, onErrorColorSet2, onErrorContainerColorSet2);
        ContainerRoleSet containerRoleSet3 = new ContainerRoleSet(onSurfaceColorSet3, onSurfaceVariantColorSet3, onErrorColorSet3, onErrorContainerColorSet3);
        ContainerRoleSet containerRoleSet4 = new ContainerRoleSet(onSurfaceColorSet4, onSurfaceVariantColorSet4, onErrorColorSet4, onErrorContainerColorSet4);
        // Thirteen arguments in a fixed order: the text set, the seven plain sets from surface to
        // scrim, then the five role sets. Java requires each blank static final to be assigned
        // exactly once in the initializer, so dropping or duplicating one of the assignments here
        // fails to compile.
        lightTheme = new ColorScheme(textColorSet, surfaceColorSet, outlineColorSet, primaryColorSet, secondaryColorSet, tertiaryColorSet, backgroundColorSet, scrimColorSet, surfaceRoleSet, errorRoleSet, onRoleSet, outlineRoleSet, containerRoleSet);
        darkTheme = new ColorScheme(textColorSet2, surfaceColorSet2, outlineColorSet2, primaryColorSet2, secondaryColorSet2, tertiaryColorSet2, backgroundColorSet2, scrimColorSet2, surfaceRoleSet2, errorRoleSet2, onRoleSet2, outlineRoleSet2, containerRoleSet2);
        // Uses the suffix-3 objects, whose numbers equal the light ones; only the suffix-4 objects
        // feed darkThemeVariant.
        lightThemeVariant = new ColorScheme(textColorSet3, surfaceColorSet3, outlineColorSet3, primaryColorSet3, secondaryColorSet3, tertiaryColorSet3, backgroundColorSet3, scrimColorSet3, surfaceRoleSet3, errorRoleSet3, onRoleSet3, outlineRoleSet3, containerRoleSet3);
        darkThemeVariant = new ColorScheme(textColorSet4, surfaceColorSet4, outlineColorSet4, primaryColorSet4, secondaryColorSet4, tertiaryColorSet4, backgroundColorSet4, scrimColorSet4, surfaceRoleSet4, errorRoleSet4, onRoleSet4, outlineRoleSet4, containerRoleSet4);
        // From here on each set is built only twice, light then dark, and feeds only the extended
        // schemes; nothing below reads the four base schemes. Elevation values recur elsewhere:
        // the light slider starts with the light elevation's first two values, and the banner and
        // alert sets take the second and third.
        ElevationColorSet elevationColorSet = new ElevationColorSet(ColorFactory.fromLong(4294507007L), ColorFactory.fromLong(4282867418L), ColorFactory.fromLong(4279081359L));
        ElevationColorSet elevationColorSet2 = new ElevationColorSet(ColorFactory.fromLong(4279638058L), ColorFactory.fromLong(4287536888L), ColorFactory.fromLong(4282892470L));
        // The second progress value recurs in the tab and tab-indicator sets of its theme and in
        // snackbar: light 4293783280 is snackbar's first value, and dark 4282863708 is its fourth.
        ProgressColorSet progressColorSet = new ProgressColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4293783280L));
        ProgressColorSet progressColorSet2 = new ProgressColorSet(ColorFactory.fromLong(4281019960L), ColorFactory.fromLong(4282863708L));
        // The light chip ends with 4284245878 and 4286088338, the last two values of light
        // secondary; the dark chip passes 4286088338 in third place instead.
        ChipColorSet chipColorSet = new ChipColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4280888374L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4286088338L));
        ChipColorSet chipColorSet2 = new ChipColorSet(ColorFactory.fromLong(4279769377L), ColorFactory.fromLong(4292139228L), ColorFactory.fromLong(4286088338L), ColorFactory.fromLong(4284904323L));
        // fromInt can only take literals that fit a Java int, so a number of 2147483648 or more,
        // such as the dark 2783109858, has to go through fromLong. The fourth light value,
        // fromInt(1530674243), is also the light AppBarColorSet value, and the dark
        // fromLong(2783109858) matches the dark app bar.
        SliderColorSet sliderColorSet = new SliderColorSet(ColorFactory.fromLong(4294507007L), ColorFactory.fromLong(4282867418L), ColorFactory.fromLong(4281019960L), ColorFactory.fromInt(1530674243),
                ColorFactory.fromLong(4290298875L));
        SliderColorSet sliderColorSet2 = new SliderColorSet(ColorFactory.fromLong(4280494938L), ColorFactory.fromLong(4287536888L), ColorFactory.fromLong(4293388779L), ColorFactory.fromLong(2783109858L),
                ColorFactory.fromLong(4281878949L));
        // Light passes 862352259 in three slots and 342258563 in the third; dark passes 6714243 in
        // all four, so every dark switch slot gets the same number.
        SwitchColorSet switchColorSet = new SwitchColorSet(ColorFactory.fromInt(862352259), ColorFactory.fromInt(862352259), ColorFactory.fromInt(342258563), ColorFactory.fromInt(862352259));
        SwitchColorSet switchColorSet2 = new SwitchColorSet(ColorFactory.fromInt(6714243), ColorFactory.fromInt(6714243), ColorFactory.fromInt(6714243), ColorFactory.fromInt(6714243));
        // Light and dark swap their first two values and share the last two. The last,
        // fromInt(16777215), is also passed to every Fab, badge, tooltip and tooltip-text set, and
        // as the final argument of navigation and list.
        CheckboxColorSet checkboxColorSet = new CheckboxColorSet(ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4279769377L), ColorFactory.fromLong(3071809825L), ColorFactory.fromInt(16777215));
        CheckboxColorSet checkboxColorSet2 = new CheckboxColorSet(ColorFactory.fromLong(4279769377L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(3071809825L), ColorFactory.fromInt(16777215));
        // Twenty-eight positional values. 4294901760 appears three times (eleventh, seventeenth
        // and twenty-sixth), and the second value, 4278190080, is also the light scaffold value.
        // Every slot receives a fromLong result of the same type, so a shifted value still
        // compiles as long as the count stays right.
        TypographyColorSet typographyColorSet = new TypographyColorSet(ColorFactory.fromLong(4294901951L), ColorFactory.fromLong(4278190080L), ColorFactory.fromLong(4281651756L), ColorFactory.fromLong(4294906682L),
                ColorFactory.fromLong(4278196848L), ColorFactory.fromLong(4279676131L), ColorFactory.fromLong(4278209177L), ColorFactory.fromLong(4278747589L), ColorFactory.fromLong(4294892856L),
                ColorFactory.fromLong(4288200718L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4292935712L), ColorFactory.fromLong(4290453528L), ColorFactory.fromLong(4294143777L),
                ColorFactory.fromLong(4278211704L), ColorFactory.fromLong(4293075225L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4294210849L), ColorFactory.fromLong(4294926080L),
                ColorFactory.fromLong(4281479730L), ColorFactory.fromLong(4282203453L), ColorFactory.fromLong(4294208611L), ColorFactory.fromLong(4289532800L), ColorFactory.fromLong(4283827794L),
                ColorFactory.fromLong(4293591040L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4278233568L), ColorFactory.fromLong(4278242423L));
        // Argument for argument the same as the light typography call, so both extended schemes
        // hold equal typography numbers; making one theme differ means editing only one of the two
        // calls.
        TypographyColorSet typographyColorSet2 = new TypographyColorSet(ColorFactory.fromLong(4294901951L), ColorFactory.fromLong(4278190080L), ColorFactory.fromLong(4281651756L), ColorFactory.fromLong(4294906682L),
                ColorFactory.fromLong(4278196848L), ColorFactory.fromLong(4279676131L), ColorFactory.fromLong(4278209177L), ColorFactory.fromLong(4278747589L), ColorFactory.fromLong(4294892856L),
                ColorFactory.fromLong(4288200718L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4292935712L), ColorFactory.fromLong(4290453528L), ColorFactory.fromLong(4294143777L),
                ColorFactory.fromLong(4278211704L), ColorFactory.fromLong(4293075225L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4294210849L), ColorFactory.fromLong(4294926080L),
                ColorFactory.fromLong(4281479730L), ColorFactory.fromLong(4282203453L), ColorFactory.fromLong(4294208611L), ColorFactory.fromLong(4289532800L), ColorFactory.fromLong(4283827794L),
                ColorFactory.fromLong(4293591040L), ColorFactory.fromLong(4294901760L), ColorFactory.fromLong(4278233568L), ColorFactory.fromLong(4278242423L));
        // Thirty positional values with many runs of equal neighbors, such as 4290721292 in slots
        // five to eight and 4280567701 in slots twelve to fourteen. As with typography, all slots
        // take the same expression type, so the compiler only checks the count.
        TextFieldColorSet textFieldColorSet = new TextFieldColorSet(ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4278231736L), ColorFactory.fromLong(4278231736L),
                ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4294953748L),
                ColorFactory.fromLong(4294953748L), ColorFactory.fromLong(4289287577L), ColorFactory.fromLong(4280567701L), ColorFactory.fromLong(4280567701L), ColorFactory.fromLong(4280567701L),
                ColorFactory.fromLong(4278215321L), ColorFactory.fromLong(4278215321L), ColorFactory.fromLong(4282619972L), ColorFactory.fromLong(4284720163L), ColorFactory.fromLong(4281558954L),
                ColorFactory.fromLong(4293685272L), ColorFactory.fromLong(4293277014L), ColorFactory.fromLong(4293277014L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4281048286L),
                ColorFactory.fromLong(4281571788L), ColorFactory.fromLong(4280000703L), ColorFactory.fromLong(4280000703L), ColorFactory.fromLong(4289533271L), ColorFactory.fromLong(4284904323L),
                ColorFactory.fromLong(4289533271L));
        // Identical to the light text-field call, slot for slot.
        TextFieldColorSet textFieldColorSet2 = new TextFieldColorSet(ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4278231736L), ColorFactory.fromLong(4278231736L),
                ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4290721292L), ColorFactory.fromLong(4294953748L),
                ColorFactory.fromLong(4294953748L), ColorFactory.fromLong(4289287577L), ColorFactory.fromLong(4280567701L), ColorFactory.fromLong(4280567701L), ColorFactory.fromLong(4280567701L),
                ColorFactory.fromLong(4278215321L), ColorFactory.fromLong(4278215321L), ColorFactory.fromLong(4282619972L), ColorFactory.fromLong(4284720163L), ColorFactory.fromLong(4281558954L),
                ColorFactory.fromLong(4293685272L), ColorFactory.fromLong(4293277014L), ColorFactory.fromLong(4293277014L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4281048286L),
                ColorFactory.fromLong(4281571788L), ColorFactory.fromLong(4280000703L), ColorFactory.fromLong(4280000703L), ColorFactory.fromLong(4289533271L), ColorFactory.fromLong(4284904323L),
                ColorFactory.fromLong(4289533271L));
        // Button values are the first four of the matching AlertColorSet. Alert's fifth value is
        // the third elevation value of the same theme: 4279081359 for light, 4282892470 for dark.
        ButtonColorSet buttonColorSet = new ButtonColorSet(ColorFactory.fromLong(4279086239L), ColorFactory.fromLong(4279249454L), ColorFactory.fromLong(4279251766L), ColorFactory.fromLong(4279198302L));
        ButtonColorSet buttonColorSet2 = new ButtonColorSet(ColorFactory.fromLong(4279137390L), ColorFactory.fromLong(4294311163L), ColorFactory.fromLong(4292408048L), ColorFactory.fromLong(4279081359L));
        // The first two navigation values match the card, menu and bottom-sheet sets in each
        // theme: light 4293126141 and 4280494938, dark 4280890480 and 4291679740.
        NavigationColorSet navigationColorSet = new NavigationColorSet(ColorFactory.fromLong(4293126141L), ColorFactory.fromLong(4280494938L), ColorFactory.fromInt(16777215));
        NavigationColorSet navigationColorSet2 = new NavigationColorSet(ColorFactory.fromLong(4280890480L), ColorFactory.fromLong(4291679740L), ColorFactory.fromInt(16777215));
        // Tab and tab indicator each take a single value, the same number for both in a theme, and
        // each is wrapped in its own role set further down.
        TabColorSet tabColorSet = new TabColorSet(ColorFactory.fromLong(4293783280L));
        TabColorSet tabColorSet2 = new TabColorSet(ColorFactory.fromLong(4282863708L));
        TabIndicatorColorSet tabIndicatorColorSet = new TabIndicatorColorSet(ColorFactory.fromLong(4293783280L));
        TabIndicatorColorSet tabIndicatorColorSet2 = new TabIndicatorColorSet(ColorFactory.fromLong(4282863708L));
        // Card and bottom-sheet sets take identical numbers in each theme. The card set is handed
        // whole to BannerColorSet, while the bottom-sheet set goes to SliderRoleSet.
        CardColorSet cardColorSet = new CardColorSet(ColorFactory.fromLong(4293126141L), ColorFactory.fromLong(4280494938L), ColorFactory.fromLong(4281878949L), ColorFactory.fromLong(4283328756L));
        CardColorSet cardColorSet2 = new CardColorSet(ColorFactory.fromLong(4280890480L), ColorFactory.fromLong(4291679740L), ColorFactory.fromLong(4287536888L), ColorFactory.fromLong(4284709621L));
        // The light and dark dialogs swap their first two values, 4290504932 and 4279255105. The
        // search bar gets exactly the dialog numbers in each theme, and so does the light divider,
        // while the dark divider ends with 4286698701 and 4279198302 instead.
        DialogColorSet dialogColorSet = new DialogColorSet(ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4279198302L), ColorFactory.fromLong(4279081359L));
        DialogColorSet dialogColorSet2 = new DialogColorSet(ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4284795586L), ColorFactory.fromLong(4279142271L));
        // The second and third values are equal in each theme: 4288521648 for light, 4284245878
        // for dark.
        SnackbarColorSet snackbarColorSet = new SnackbarColorSet(ColorFactory.fromLong(4293783280L), ColorFactory.fromLong(4288521648L), ColorFactory.fromLong(4288521648L), ColorFactory.fromLong(4290955213L));
        SnackbarColorSet snackbarColorSet2 = new SnackbarColorSet(ColorFactory.fromLong(4281546819L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4284245878L), ColorFactory.fromLong(4282863708L));
        TooltipColorSet tooltipColorSet = new TooltipColorSet(ColorFactory.fromInt(16777215));
        TooltipColorSet tooltipColorSet2 = new TooltipColorSet(ColorFactory.fromInt(16777215));
        // Ripple, hover, focus and pressed take one value each and differ between themes. They go
        // into SemanticColorSet together with snackbar, tooltip and divider.
        RippleColorSet rippleColorSet = new RippleColorSet(ColorFactory.fromLong(2751463423L));
        RippleColorSet rippleColorSet2 = new RippleColorSet(ColorFactory.fromLong(2736265505L));
        HoverColorSet hoverColorSet = new HoverColorSet(ColorFactory.fromInt(1024989473));
        HoverColorSet hoverColorSet2 = new HoverColorSet(ColorFactory.fromInt(1040187391));
        FocusColorSet focusColorSet = new FocusColorSet(ColorFactory.fromInt(672667937));
        FocusColorSet focusColorSet2 = new FocusColorSet(ColorFactory.fromInt(687865855));
        PressedColorSet pressedColorSet = new PressedColorSet(ColorFactory.fromLong(4294924066L));
        PressedColorSet pressedColorSet2 = new PressedColorSet(ColorFactory.fromLong(4289281566L));
        DividerColorSet dividerColorSet = new DividerColorSet(ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4279198302L), ColorFactory.fromLong(4279081359L));
        DividerColorSet dividerColorSet2 = new DividerColorSet(ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4286698701L), ColorFactory.fromLong(4279198302L));
        // Scaffold and app bar are bundled into ProgressRoleSet, not into ProgressColorSet.
        ScaffoldColorSet scaffoldColorSet = new ScaffoldColorSet(ColorFactory.fromLong(4278190080L));
        ScaffoldColorSet scaffoldColorSet2 = new ScaffoldColorSet(ColorFactory.fromLong(4294967295L));
        AppBarColorSet appBarColorSet = new AppBarColorSet(ColorFactory.fromInt(1530674243));
        AppBarColorSet appBarColorSet2 = new AppBarColorSet(ColorFactory.fromLong(2783109858L));
        // In each theme the first list value equals the banner's first value, 4283328756 for light
        // and 4282340287 for dark, and both list and banner pass 4294967295 as their second and
        // third values.
        ListColorSet listColorSet = new ListColorSet(ColorFactory.fromLong(4283328756L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4294967295L), ColorFactory.fromInt(16777215));
        ListColorSet listColorSet2 = new ListColorSet(ColorFactory.fromLong(4282340287L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4294967295L), ColorFactory.fromInt(16777215));
        // Menu repeats its second value as its fourth: 4280494938 for light, 4291679740 for dark.
        MenuColorSet menuColorSet = new MenuColorSet(ColorFactory.fromLong(4293126141L), ColorFactory.fromLong(4280494938L), ColorFactory.fromLong(4281878949L), ColorFactory.fromLong(4280494938L));
        MenuColorSet menuColorSet2 = new MenuColorSet(ColorFactory.fromLong(4280890480L), ColorFactory.fromLong(4291679740L), ColorFactory.fromLong(4287536888L), ColorFactory.fromLong(4291679740L));
        BadgeColorSet badgeColorSet = new BadgeColorSet(ColorFactory.fromInt(16777215));
        BadgeColorSet badgeColorSet2 = new BadgeColorSet(ColorFactory.fromInt(16777215));
        TooltipTextColorSet tooltipTextColorSet = new TooltipTextColorSet(ColorFactory.fromInt(16777215));
        TooltipTextColorSet tooltipTextColorSet2 = new TooltipTextColorSet(ColorFactory.fromInt(16777215));
        // Wrapped alone in SwitchRoleSet below, so the search-bar values reach the extended scheme
        // only through that role set.
        SearchBarColorSet searchBarColorSet = new SearchBarColorSet(ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4279198302L), ColorFactory.fromLong(4279081359L));
        SearchBarColorSet searchBarColorSet2 = new SearchBarColorSet(ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4284795586L), ColorFactory.fromLong(4279142271L));
        BottomSheetColorSet bottomSheetColorSet = new BottomSheetColorSet(ColorFactory.fromLong(4293126141L), ColorFactory.fromLong(4280494938L), ColorFactory.fromLong(4281878949L), ColorFactory.fromLong(4283328756L));
        BottomSheetColorSet bottomSheetColorSet2 = new BottomSheetColorSet(ColorFactory.fromLong(4280890480L), ColorFactory.fromLong(4291679740L), ColorFactory.fromLong(4287536888L), ColorFactory.fromLong(4284709621L));
        // Drawer reuses the dialog's four numbers in the order third, second, first, fourth. For
        // light that gives 4279198302, 4279255105, 4290504932, 4279081359, and dark does the same
        // with its own dialog values.
        DrawerColorSet drawerColorSet = new DrawerColorSet(ColorFactory.fromLong(4279198302L), ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4279081359L));
        DrawerColorSet drawerColorSet2 = new DrawerColorSet(ColorFactory.fromLong(4284795586L), ColorFactory.fromLong(4290504932L), ColorFactory.fromLong(4279255105L), ColorFactory.fromLong(4279142271L));
        // All four Fab-related sets get fromInt(16777215) in both themes; ToggleColorSet bundles
        // them below.
        FabColorSet fabColorSet = new FabColorSet(ColorFactory.fromInt(16777215));
        FabColorSet fabColorSet2 = new FabColorSet(ColorFactory.fromInt(16777215));
        FabContainerColorSet fabContainerColorSet = new FabContainerColorSet(ColorFactory.fromInt(16777215));
        FabContainerColorSet fabContainerColorSet2 = new FabContainerColorSet(ColorFactory.fromInt(16777215));
        ExtendedFabColorSet extendedFabColorSet = new ExtendedFabColorSet(ColorFactory.fromInt(16777215));
        ExtendedFabColorSet extendedFabColorSet2 = new ExtendedFabColorSet(ColorFactory.fromInt(16777215));
        ExtendedFabContainerColorSet extendedFabContainerColorSet = new ExtendedFabContainerColorSet(ColorFactory.fromInt(16777215));
        ExtendedFabContainerColorSet extendedFabContainerColorSet2 = new ExtendedFabContainerColorSet(ColorFactory.fromInt(16777215));
        // Each one-argument role set wraps the set with its theme's suffix, so the wrapped set
        // must be declared above it.
        TabRoleSet tabRoleSet = new TabRoleSet(tabColorSet);
        TabRoleSet tabRoleSet2 = new TabRoleSet(tabColorSet2);
        TabIndicatorRoleSet tabIndicatorRoleSet = new TabIndicatorRoleSet(tabIndicatorColorSet);
        TabIndicatorRoleSet tabIndicatorRoleSet2 = new TabIndicatorRoleSet(tabIndicatorColorSet2);
        // The sixth argument is the card set of the same theme, so card colors reach
        // ExtendedColorScheme only through the banner. The fifth value is the same theme's second
        // elevation value: 4282867418 for light, 4287536888 for dark.
        BannerColorSet bannerColorSet = new BannerColorSet(ColorFactory.fromLong(4283328756L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4281417354L),
                ColorFactory.fromLong(4282867418L), cardColorSet);
        BannerColorSet bannerColorSet2 = new BannerColorSet(ColorFactory.fromLong(4282340287L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4294967295L), ColorFactory.fromLong(4288917753L),
                ColorFactory.fromLong(4287536888L), cardColorSet2);
        // Holds the dialog set of the same theme as its last argument, the only path by which
        // dialog colors reach the extended scheme.
        AlertColorSet alertColorSet = new AlertColorSet(ColorFactory.fromLong(4279086239L), ColorFactory.fromLong(4279249454L), ColorFactory.fromLong(4279251766L), ColorFactory.fromLong(4279198302L),
                ColorFactory.fromLong(4279081359L), dialogColorSet);
        AlertColorSet alertColorSet2 = new AlertColorSet(ColorFactory.fromLong(4279137390L), ColorFactory.fromLong(4294311163L), ColorFactory.fromLong(4292408048L), ColorFactory.fromLong(4279081359L),
                ColorFactory.fromLong(4282892470L), dialogColorSet2);
        // Seven sets in a fixed order: snackbar, tooltip, ripple, hover, focus, pressed, divider;
        // the dark call keeps the same positions.
        SemanticColorSet semanticColorSet = new SemanticColorSet(snackbarColorSet, tooltipColorSet, rippleColorSet, hoverColorSet, focusColorSet, pressedColorSet, dividerColorSet);
        SemanticColorSet semanticColorSet2 = new SemanticColorSet(snackbarColorSet2, tooltipColorSet2, rippleColorSet2, hoverColorSet2, focusColorSet2, pressedColorSet2, dividerColorSet2);
        ProgressRoleSet progressRoleSet = new ProgressRoleSet(scaffoldColorSet, appBarColorSet);
        ProgressRoleSet progressRoleSet2 = new ProgressRoleSet(scaffoldColorSet2, appBarColorSet2);
        // Takes the list, menu, badge and tooltip-text sets, in that order.
        IconColorSet iconColorSet = new IconColorSet(listColorSet, menuColorSet, badgeColorSet, tooltipTextColorSet);
        IconColorSet iconColorSet2 = new IconColorSet(listColorSet2, menuColorSet2, badgeColorSet2, tooltipTextColorSet2);
        SwitchRoleSet switchRoleSet = new SwitchRoleSet(searchBarColorSet);
        SwitchRoleSet switchRoleSet2 = new SwitchRoleSet(searchBarColorSet2);
        // Takes the bottom-sheet and drawer sets; the literal slider values go separately into
        // ExtendedColorScheme through sliderColorSet.
        SliderRoleSet sliderRoleSet = new SliderRoleSet(bottomSheetColorSet, drawerColorSet);
        SliderRoleSet sliderRoleSet2 = new SliderRoleSet(bottomSheetColorSet2, drawerColorSet2);
        // Bundles the Fab, Fab container, extended Fab and extended Fab container sets, in that
        // order.
        ToggleColorSet toggleColorSet = new ToggleColorSet(fabColorSet, fabContainerColorSet, extendedFabColorSet, extendedFabContainerColorSet);
        ToggleColorSet toggleColorSet2 = new ToggleColorSet(fabColorSet2, fabContainerColorSet2, extendedFabColorSet2, extendedFabContainerColorSet2);
        // Twenty arguments, all light objects without a suffix; the dark call below puts the
        // suffix-2 objects in the same positions. These two assignments are the last in the block,
        // so class initialization finishes only after all six fields are set.
        lightExtendedColors = new ExtendedColorScheme(tabRoleSet, tabIndicatorRoleSet, elevationColorSet, progressColorSet, chipColorSet, sliderColorSet, bannerColorSet, alertColorSet, switchColorSet, checkboxColorSet, semanticColorSet, progressRoleSet, typographyColorSet, textFieldColorSet, buttonColorSet, iconColorSet, switchRoleSet, sliderRoleSet, navigationColorSet, toggleColorSet);
        // switchColorSet2 and switchRoleSet2 are different inputs: the first carries the literal
        // switch values, the second only the dark search-bar set.
        darkExtendedColors = new ExtendedColorScheme(tabRoleSet2, tabIndicatorRoleSet2, elevationColorSet2, progressColorSet2, chipColorSet2, sliderColorSet2, bannerColorSet2, alertColorSet2, switchColorSet2, checkboxColorSet2, semanticColorSet2, progressRoleSet2, typographyColorSet2, textFieldColorSet2, buttonColorSet2, iconColorSet2, switchRoleSet2, sliderRoleSet2, navigationColorSet2, toggleColorSet2);
    }
}
