package com.ixtabex.app.flow.ballistic.wizard.bullet

import com.ixtabex.app.flow.ballistic.model.BulletInfo
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo
import com.ixtabex.app.flow.ballistic.model.ManualBulletInfo
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.wizard.WizardChildPresenter
import com.ixtabex.app.flow.ballistic.wizard.WizardPresenter

/**
 * Презентер окна выбора профиля пули
 * @param parentPresenter презентер мастера
 */
class BulletPresenter(parentPresenter: WizardPresenter) : WizardChildPresenter<BulletView>(parentPresenter) {
    /* Флаг загрузки пули */
    private var bulletLoaded = false

    /* Пуля загружена и режим только для чтения не включен */
    private val isLocked get() = bulletLoaded && !readOnly

    /* Признак режима только для чтения */
    private var readOnly = false

    // Текущий выбранный профиль пули
    var bullet: BulletInfo = ManualBulletInfo()
        /**
         * Only this presenter replaces the bullet. Callers reach it only through selectBullet or
         * setBulletLoaded.
         */
        private set(value) {
            field = value
        }

    /* Признак включения стабилизации */
    private var gyroEnabled: Boolean = false

    /**
     * Признак hasName презентера мастера
     */
    val isGyroAvailable get() = parentPresenter.hasName

    /* Признак isDirty презентера мастера */
    val isCatalogSelected get() = parentPresenter.isDirty

    /* Признак включения стабилизации */
    val isGyroEnabled get() = gyroEnabled

    /*
        Признаки заполненности баллистических параметров
     */
    private val ballisticParams = mutableMapOf(
        Param.BALLISTIC_COEFFICIENT to false,
        Param.BC_PROFILE to false,
        Param.VELOCITY to false
    )

    /*
        Признаки заполненности параметров гироскопа
     */
    private val gyroParams = mutableMapOf(
        Param.CALIBRE to false,
        Param.BULLET_LENGTH to false,
        Param.BULLET_WEIGHT to false,
        Param.TWIST_TYPE to false,
        Param.TWIST_NUMBER to false
    )

    /**
     * Установка видимости панели с параметрами
     * @param enabled признак видимости
     */
    fun setGyroEnabled(enabled: Boolean) {
        // The flag is kept in three places: this field, the wizard model and panel visibility. All
        // three must change together.
        gyroEnabled = enabled
        parentPresenter.wizardModel.useGyro = enabled
        viewState.setGyroVisible(enabled)
    }

    /**
     * Установка признака режима только для чтения
     * @param readOnly признак режима
     */
    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    /**
     * Отметка параметра как заданного
     * @param name параметр
     */
    fun markParam(name: Param) {
        // Any Param may be passed. A key outside the initial three is added to the map and is then
        // checked by confirmLeave.
        ballisticParams[name] = true
    }

    /**
     * Отметка параметра как не заданного
     * @param name параметр
     */
    fun unmarkParam(name: Param) {
        ballisticParams[name] = false
    }

    /**
     * Отметка параметра гироскопа как заданного
     * @param name имя параметра
     */
    fun markGyroParam(name: Param) {
        // A key outside the five gyro params is added and is then checked whenever gyro is
        // enabled.
        gyroParams[name] = true
    }

    /**
     * Отметка параметра гироскопа как не заданного
     * @param param параметр
     */
    private fun unmarkGyroParam(param: Param) {
        gyroParams[param] = false
    }

    /**
     * A wizard that is neither dirty nor new starts with an empty manual bullet and only the
     * profile shown. Otherwise the bullet comes from the wizard model, and the !! throws if that
     * model holds no bullet.
     */
    init {
        if (!parentPresenter.isDirty && !parentPresenter.hasName) {
            viewState.setProfileVisible(true)
            viewState.setSaveEnabled(false)
            viewState.setVelocityEnabled(false)
        } else {
            bullet = parentPresenter.wizardModel.bullet!!
            val current = bullet
            if (current is CatalogBulletInfo) {
                selectBullet(current)
            } else if (current is CatalogAmmunitionInfo) {
                selectBullet(current)
            } else if (current is ManualBulletInfo) {
                // return@let leaves only this let, so a null coefficient or profile skips
                // showParams but the rest of init still runs.
                current.let {
                    showParams(
                        it.ballisticCoefficient ?: return@let,
                        it.ballisticProfile ?: return@let,
                        bullet.muzzleVelocity,
                        bullet.caliber,
                        bullet.length,
                        bullet.weight,
                        bullet.twistTypeLeft,
                        bullet.twistNumber,
                    )
                }

                viewState.setCatalogMode(false)

                viewState.setProfileVisible(false)
                viewState.setSaveEnabled(true)
                viewState.setVelocityEnabled(true)

                // These marks are set without checking the values, so a manual bullet from the
                // model passes ballistic validation until a param is unmarked.
                markParam(Param.BALLISTIC_COEFFICIENT)
                markParam(Param.BC_PROFILE)
                markParam(Param.VELOCITY)

                // The gyro section opens only when the model already asks for it and the wizard is
                // new or dirty. Its params then count as filled.
                if ((isGyroAvailable || parentPresenter.isDirty) && parentPresenter.wizardModel.useGyro) {
                    // Помечаем,что раздел гироскопа будет видимым
                    setGyroEnabled(true)

                    markGyroParam(Param.CALIBRE)
                    markGyroParam(Param.BULLET_LENGTH)
                    markGyroParam(Param.BULLET_WEIGHT)
                    markGyroParam(Param.TWIST_TYPE)
                    markGyroParam(Param.TWIST_NUMBER)
                } else {
                    // Disabling gyro also writes useGyro = false back to the wizard model.
                    setGyroEnabled(false)
                    refreshFields()
                }
            }
        }
    }

    /**
     * Отображение параметров пули
     * @param coeff баллистический коэффициент
     * @param scheme схема расчета коэффициента
     * @param velocity начальная скорость пули
     * @param caliber калибр пули
     * @param bulletLength длина пули
     * @param bulletWeight вес пули
     * @param twistLeft направление нарезов
     * @param twist шаг нарезов
     */
    private fun showParams(
        coeff: ParamSetByUser,
        scheme: ParamSetByUser,
        velocity: ParamSetByUser,
        caliber: ParamSetByUser,
        bulletLength: ParamSetByUser,
        bulletWeight: ParamSetByUser,
        twistLeft: ParamSetByUser,
        twist: ParamSetByUser
    ) {
        viewState.showBallisticCoefficient(coeff.currentValue, coeff.unit)
        viewState.showBcProfile(scheme.currentValue, scheme.unit)
        viewState.showMuzzleVelocity(velocity.currentValue, velocity.unit)

        viewState.showCaliber(caliber.currentValue, caliber.unit)
        viewState.showTwistNumber(bulletLength.currentValue, bulletLength.unit)
        viewState.showBulletWeightValue(bulletWeight.currentValue, bulletWeight.unit)
        viewState.showVelocity(twistLeft.currentValue, twistLeft.unit)
        viewState.showTwistNumberValue(twist.currentValue, twist.unit)
    }

    /**
     * This swaps a catalog bullet for a ManualBulletInfo carrying only these eight values. Other
     * fields, such as the description, are dropped. The first branch turns the bullet into a
     * manual one, so the second check then fails and at most one branch runs.
     */
    private fun copyCatalogToManual() {
        if (bullet is CatalogAmmunitionInfo) {
            val manualBulletInfo = ManualBulletInfo()

            manualBulletInfo.ballisticCoefficient =
                (bullet as CatalogAmmunitionInfo).ballisticCoefficient
            manualBulletInfo.ballisticProfile =
                (bullet as CatalogAmmunitionInfo).ballisticProfile
            manualBulletInfo.muzzleVelocity = bullet.muzzleVelocity
            manualBulletInfo.weight = bullet.weight
            manualBulletInfo.length = bullet.length
            manualBulletInfo.caliber = bullet.caliber
            manualBulletInfo.twistTypeLeft = bullet.twistTypeLeft
            manualBulletInfo.twistNumber = bullet.twistNumber

            bullet = manualBulletInfo
        }

        if (bullet is CatalogBulletInfo) {
            val manualBulletInfo = ManualBulletInfo()

            manualBulletInfo.ballisticCoefficient =
                (bullet as CatalogBulletInfo).ballisticCoefficient
            manualBulletInfo.ballisticProfile =
                (bullet as CatalogBulletInfo).ballisticProfile
            manualBulletInfo.muzzleVelocity = bullet.muzzleVelocity
            manualBulletInfo.weight = bullet.weight
            manualBulletInfo.length = bullet.length
            manualBulletInfo.caliber = bullet.caliber
            manualBulletInfo.twistTypeLeft = bullet.twistTypeLeft
            manualBulletInfo.twistNumber = bullet.twistNumber

            bullet = manualBulletInfo
        }
    }

    /**
     * Обновление полей вьюхи
     */
    private fun refreshFields() {
        // This is a partial refresh. Unlike refreshAll, it keeps entered field values and manual
        // fields.
        viewState.showCatalogLabels()
        viewState.refreshGyroState()
        viewState.hideProfileSection()
        viewState.updateTwistView()
        viewState.clearSelection()
    }

    /**
     * Defaults of a new bullet: every field reset and the gyro panel off.
     */
    fun initDefaults() {
        refreshAll()
        setGyroEnabled(false)
    }

    /**
     * Full reset. It must run before showing a new bullet, so no field keeps the previous bullet's
     * value.
     */
    fun refreshAll() {
        viewState.resetFields()
        viewState.clearFields()
        viewState.hideManualFields()
        viewState.showCatalogLabels()
        viewState.refreshGyroState()
        viewState.hideProfileSection()
        viewState.updateTwistView()
        viewState.clearSelection()
    }

    /**
     * Установка признака загрузки пули
     * @param loaded признак загрузки пули
     */
    fun setBulletLoaded(loaded: Boolean) {
        // Unloading turns a catalog bullet into a manual copy first. Later edits then go to that
        // copy, and onLeaveStarted stores the copy.
        bulletLoaded = loaded

        if (loaded) {
            viewState.setManualMode(false)
        } else {
            copyCatalogToManual()
            viewState.setTwistEnabled(true)
        }

        // The profile is shown only while loaded, and save and velocity are enabled only while not
        // loaded.
        viewState.setProfileVisible(loaded)
        viewState.setSaveEnabled(!loaded)
        viewState.setVelocityEnabled(!loaded)
    }

    /**
     * Установка выбранной пули и отображение её параметров
     * @param bulletInfo данные пули
     */
    fun selectBullet(bulletInfo: BulletInfo) {
        // The reset must come before assigning and showing, or values of the old bullet would stay
        // in fields this bullet leaves empty.
        refreshAll()

        this.bullet = bulletInfo

        viewState.showDescription(bulletInfo.description)
        viewState.setProfileVisible(true)
        viewState.setManualMode(true)
        viewState.setSaveEnabled(true)
        viewState.setVelocityEnabled(true)

        if (bulletInfo is CatalogAmmunitionInfo) {
            viewState.showCoefficientValue(
                bulletInfo.ballisticCoefficient.currentValue,
                bulletInfo.ballisticCoefficient.unit
            )
            viewState.showProfileValue(
                bulletInfo.ballisticProfile.currentValue,
                bulletInfo.ballisticProfile.unit
            )

            viewState.showMuzzleVelocityValue(
                bulletInfo.muzzleVelocity.currentValue,
                bulletInfo.muzzleVelocity.unit
            )
            viewState.setTwistEnabled(true)
        } else if (bulletInfo is CatalogBulletInfo) {
            viewState.showCoefficientValue(
                bulletInfo.ballisticCoefficient.currentValue,
                bulletInfo.ballisticCoefficient.unit
            )
            viewState.showProfileValue(
                bulletInfo.ballisticProfile.currentValue,
                bulletInfo.ballisticProfile.unit
            )

            viewState.showMuzzleVelocityValue(
                bulletInfo.muzzleVelocity.currentValue,
                bulletInfo.muzzleVelocity.unit
            )
            viewState.setTwistEnabled(true)
        }

        // Сбрасываем отметки параметров гироскопа
        clearGyroParams()

        viewState.showBulletCaliber(
            bulletInfo.caliber.currentValue,
            bulletInfo.caliber.unit
        )

        viewState.showBulletLengthValue(
            bulletInfo.length.currentValue,
            bulletInfo.length.unit
        )

        viewState.showBulletWeight(
            bulletInfo.weight.currentValue,
            bulletInfo.weight.unit
        )

        viewState.showTwistType(
            bulletInfo.twistTypeLeft.currentValue,
            bulletInfo.twistTypeLeft.unit
        )

        viewState.showBulletLength(
            bulletInfo.twistNumber.currentValue,
            bulletInfo.twistNumber.unit
        )

        // This only ever enables gyro. If gyro was already on, it stays on even when the condition
        // is false.
        val isNew = isGyroAvailable || parentPresenter.isDirty
        if (isNew && parentPresenter.wizardModel.useGyro) {
            setGyroEnabled(true)
        }
    }

    /**
     * Сброс отметок параметров гироскопа
     * */
    private fun clearGyroParams() {
        unmarkGyroParam(Param.CALIBRE)
        unmarkGyroParam(Param.BULLET_LENGTH)
        unmarkGyroParam(Param.BULLET_WEIGHT)
        unmarkGyroParam(Param.TWIST_TYPE)
        unmarkGyroParam(Param.TWIST_NUMBER)
    }

    /**
     * Отображение значения баллистического коэффициента
     * @param value значение
     * @param units единицы измерения
     */
    fun onBallisticCoefficientInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.BALLISTIC_COEFFICIENT)
    }

    /**
     * Изменение баллистического коэффициента
     * @param value значение
     * @param units единицы измерения
     */
    fun onBallisticCoefficientChanged(value: String, units: Unit) {
        viewState.showBallisticCoefficient(value, units)

        // Only the three known subtypes store the value. Any other BulletInfo gets just the view
        // update.
        if (bullet is CatalogAmmunitionInfo) {
            (bullet as CatalogAmmunitionInfo).ballisticCoefficient =
                ParamSetByUser(units, value)
        } else if (bullet is CatalogBulletInfo) {
            (bullet as CatalogBulletInfo).ballisticCoefficient =
                ParamSetByUser(units, value)
        } else if (bullet is ManualBulletInfo) {
            (bullet as ManualBulletInfo).ballisticCoefficient =
                ParamSetByUser(units, value)
        }
    }

    /**
     * Отображение значения схемы расчета коэффициента
     * @param value значение
     * @param units единицы измерения
     */
    fun onBcProfileInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.BC_PROFILE)
    }

    /**
     * Изменение схемы расчета баллистического коэффициента
     * @param value значение
     * @param units единицы измерения
     */
    fun onBcProfileChanged(value: String, units: Unit) {
        viewState.showBcProfile(value, units)

        // Only the unit is stored. The value string reaches the view but not the bullet.
        if (bullet is CatalogAmmunitionInfo) {
            (bullet as CatalogAmmunitionInfo).ballisticProfile = ParamSetByUser(units)
        } else if (bullet is CatalogBulletInfo) {
            (bullet as CatalogBulletInfo).ballisticProfile = ParamSetByUser(units)
        } else if (bullet is ManualBulletInfo) {
            (bullet as ManualBulletInfo).ballisticProfile = ParamSetByUser(units)
        }
    }

    /**
     * Отображение значения начальной скорости
     * @param value значение
     * @param units единицы измерения
     */
    fun onVelocityInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.VELOCITY)
    }

    /**
     * Изменение начальной скорости
     * @param value значение
     * @param units единицы измерения
     */
    fun onVelocityChanged(value: String, units: Unit) {
        viewState.showMuzzleVelocity(value, units)

        // This is written to the bullet whatever its subtype, catalog ones included. It does not
        // mark VELOCITY; only markParam does.
        bullet.muzzleVelocity = ParamSetByUser(units, value)
    }

    /**
     * Отображение значения калибра
     * @param value значение
     * @param units единицы измерения
     */
    fun onCaliberInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.CALIBRE)
    }

    /**
     * Изменение калибра пули
     * @param value значение
     * @param units единицы измерения
     */
    fun onCaliberChanged(value: String, units: Unit) {
        viewState.showCaliber(value, units)

        // Gyro marks are not touched here, so validation depends on a separate markGyroParam call.
        bullet.caliber = ParamSetByUser(units, value)
    }

    /**
     * Отображение значения веса пули
     * @param value значение
     * @param units единицы измерения
     */
    fun onBulletWeightInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.BULLET_WEIGHT)
    }

    /**
     * Изменение веса пули
     * @param value значение
     * @param units единицы измерения
     */
    fun onBulletWeightChanged(value: String, units: Unit) {
        viewState.showBulletWeightValue(value, units)

        bullet.weight = ParamSetByUser(units, value)
    }

    /**
     * Отображение значения длины пули
     * @param value значение
     * @param units единицы измерения
     */
    fun onBulletLengthInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.BULLET_LENGTH)
    }

    /**
     * Изменение длины пули
     * @param value значение
     * @param units единицы измерения
     */
    fun onBulletLengthChanged(value: String, units: Unit) {
        viewState.showTwistNumber(value, units)

        bullet.length = ParamSetByUser(units, value)
    }

    /**
     * Отображение значения шага нарезки
     * @param value значение
     * @param units единицы измерения
     */
    fun onTwistNumberInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.TWIST_NUMBER)
    }

    /**
     * Изменение шага нарезки
     * @param value значение
     * @param units единицы измерения
     */
    fun onTwistNumberChanged(value: String, units: Unit) {
        viewState.showTwistNumberValue(value, units)

        // Only the value is stored. The units argument goes to the view alone.
        bullet.twistNumber = ParamSetByUser(currentValue = value)
    }

    /**
     * Отображение значения направления нарезки
     * @param value значение
     * @param units единицы измерения
     */
    fun onTwistTypeInput(value: String, units: Unit) {
        viewState.showParamValue(value, units, Param.TWIST_TYPE)
    }

    /**
     * Изменение направления нарезки
     * @param value значение
     * @param units единицы измерения
     */
    fun onTwistTypeChanged(value: String, units: Unit) {
        viewState.showVelocity(value, units)

        // Only the unit is stored. The value string goes to the view alone.
        bullet.twistTypeLeft = ParamSetByUser(units)
    }

    /**
     * Проверка данных на валидность. В случае ошибки
     * отобразится ошибка и вернется false
     * @return флаг валидности
     */
    override fun confirmLeave(): Boolean {
        // The lock check comes before the filled checks, so a loaded bullet is rejected even with
        // every param marked.
        if (isLocked) {
            viewState.showError()
            return false
        }

        // Keys whose flag is false, meaning params not yet marked as set.
        val ballisticParamsMap = ballisticParams.filter {
            // Незаполненные параметры
            !it.value
        }

        val gyroParamsMap = gyroParams.filter {
            !it.value
        }

        // With gyro on, both maps are highlighted before the result is decided. The wizard passes
        // only when neither map has an unfilled key.
        if (gyroEnabled) {
            ballisticParamsMap.keys.forEach {
                viewState.highlightParam(it)
            }

            gyroParamsMap.keys.forEach {
                viewState.highlightParam(it)
            }

            if (gyroParamsMap.isEmpty() && ballisticParamsMap.isEmpty()) {
                return true
            }

            viewState.showError()

            return false
        } else {
            // With gyro off, gyro params are ignored even if unmarked.
            if (ballisticParamsMap.isEmpty()) {
                return true
            }

            ballisticParamsMap.keys.forEach {
                viewState.highlightParam(it)
            }

            viewState.showError()

            return false
        }
    }

    /**
     * Запись выбранной пули в модель мастера
     */
    override fun onLeaveStarted() {
        // This stores the current bullet object. After setBulletLoaded(false), it is the manual
        // copy, not the catalog entry.
        parentPresenter.wizardModel.bullet = bullet
    }
}
